package com.alrenor.com.responses;

import com.alrenor.com.model.AppUpdateInfo;

/**
 * Receives AppUpdateInfo through esponseInsallApp, or onFaildeEsponseInsallApp on failure.
 */
public interface ResponseCheckUpdateApp {
    void esponseInsallApp(AppUpdateInfo info);

    void onFaildeEsponseInsallApp();
}
