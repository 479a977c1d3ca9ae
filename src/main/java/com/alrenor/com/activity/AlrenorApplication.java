/*
 * Installs multidex support both when the base context is attached and in onCreate, then registers
 * the Google emoji set with EmojiManager so emoji-capable views can render once any activity
 * starts.
 */
package com.alrenor.com.activity;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

public class AlrenorApplication extends Application {
    @Override public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        EmojiManager.install(new GoogleEmojiProvider());
    }

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
