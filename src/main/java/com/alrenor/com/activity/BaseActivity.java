/*
 * Common base for the app's screens: each one is locked to portrait, gets the private "pref"
 * preferences, plays a slide-out animation when it finishes, and can log a named event through the
 * Facebook AppEventsLogger.
 */
package com.alrenor.com.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.alrenor.com.R;

public class BaseActivity extends AppCompatActivity{

    private SharedPreferences prefs;

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to come right after finish() to replace the default exit
        // animation for this close.
        applyExitTransition();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public void startActivity(Intent intent){
        super.startActivity(intent);
    }

    protected void applyExitTransition() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * This is the same file that subclasses open with getSharedPreferences("pref", MODE_PRIVATE),
     * so edits made through either are seen by both.
     */
    public SharedPreferences getPrefs() {return prefs;}

    public void logScreenEvent(String screen){
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent(screen);
    }
}
