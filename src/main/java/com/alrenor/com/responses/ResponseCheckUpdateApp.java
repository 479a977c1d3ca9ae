package com.alrenor.com.responses;

import com.alrenor.com.model.AppUpdateInfo;

/**
 * Receives AppUpdateInfo through onSuccessfulCheckUpdateApp, or onFailureCheckUpdateApp on failure.
 */
public interface ResponseCheckUpdateApp {
    void onSuccessfulCheckUpdateApp(AppUpdateInfo info);

    void onFailureCheckUpdateApp();
}
