package com.alrenor.com;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.alrenor.com.activity.AlrenorApplication;

import org.robolectric.Robolectric;

/**
 * The app's own Application, plus what Android does and Robolectric does not: the manifest's
 * providers are created before onCreate, and Retrofit picks its Android platform (callbacks on the
 * main looper), which it does only when java.vm.name is Dalvik.
 */
public class TestApp extends AlrenorApplication {
    @Override
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo p : providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> c = (Class<? extends ContentProvider>) Class.forName(p.name);
                Robolectric.buildContentProvider(c).create(p);
            }
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            Class.forName("retrofit2.Platform", true, getClassLoader());
            System.setProperty("java.vm.name", vm);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
