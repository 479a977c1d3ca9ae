package com.alrenor.com.activity;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * MainActivity also creates this directly and calls refreshToken after a session refresh.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    Context context = this;

    @Override
    public void onTokenRefresh() {
    }

    public void refreshToken(String token) {
        onTokenRefresh();
    }
}
