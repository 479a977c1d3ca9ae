/*
 * Abstract base for fragments that keeps a FragmentActivity reference for subclasses, logs named
 * app events through the Facebook logger, and writes nothing to the saved-state bundle.
 */
package com.alrenor.com.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.appevents.AppEventsLogger;

public abstract class BaseFragment extends Fragment {


    protected FragmentActivity hostActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity is not a FragmentActivity.
        hostActivity = (FragmentActivity) activity;
    }

    public void logEvent(String name) {
        AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
        logger.logEvent(name);
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved
    }


}
