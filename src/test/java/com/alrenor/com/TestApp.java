/*
 * Finishes its setup before AlrenorApplication.onCreate, so the app's own start-up already finds
 * the providers created and Retrofit's platform chosen. Any reflective or class-loading failure is
 * rethrown unchecked and stops the application from starting.
 */
package com.alrenor.com;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import com.alrenor.com.activity.AlrenorApplication;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's own Application, plus what Android does and Robolectric does not: the manifest's
 * providers are created before onCreate, and Retrofit picks its Android platform (callbacks on the
 * main looper), which it does only when java.vm.name is Dalvik. FileProvider keeps its path roots in a
 * static cache, while Robolectric gives every test new folders: the cache is emptied for each test.
 */
public class TestApp extends AlrenorApplication {
    @Override
    public void onCreate() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo p : providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> c = (Class<? extends ContentProvider>) Class.forName(p.name);
                Robolectric.buildContentProvider(c).create(p);
            }
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            // Initialising the class runs its platform choice while the property reads Dalvik. The
            // real value is put back right after.
            Class.forName("retrofit2.Platform", true, getClassLoader());
            System.setProperty("java.vm.name", vm);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
