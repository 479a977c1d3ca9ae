/*
 * Asks the server whether a newer app build exists. It reads the installed versionName from the
 * package manager, sends it with the token, and gives the parsed AppUpdateInfo to listener. A
 * non-200 code or a network error goes to onFailureCheckUpdateApp, so listener must be set before
 * checkForUpdate runs.
 */
package com.alrenor.com.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;
import com.alrenor.com.API.APICheckUpdateApp;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.model.AppUpdateInfo;
import com.alrenor.com.responses.ResponseCheckUpdateApp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateChecker {

    String token;
    private Context context;
    public ResponseCheckUpdateApp listener;
    private AppUpdateInfo updateInfo;


    public UpdateChecker(Context context,String token) {
        this.context = context;
this.token = token;
    }

    public void checkForUpdate() {
        APICheckUpdateApp updateService = ApiClient.createAuthenticatedService(APICheckUpdateApp.class, token);
        PackageInfo pInfo = null;
        try {
            // Flags of 0 request no extra package details; only versionName is read.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The lookup error is logged to Crashlytics with priority 0 and tag onGlobalLayout,
            // and appending "" turns a null message into the text "null".
            Crashlytics.log(0, "onGlobalLayout", e.getMessage() + "");
        }
        updateService.check(pInfo.versionName).enqueue(new Callback<AppUpdateInfo>() {
            @Override
            public void onResponse(Call<AppUpdateInfo> call, Response<AppUpdateInfo> response) {
                if (response.code() != 200) {
                    listener.onFailureCheckUpdateApp();
                    return;
                }
                // The body is also kept in updateInfo, replacing any earlier result.
                updateInfo = response.body();

                listener.onSuccessfulCheckUpdateApp(updateInfo);
            }

            @Override
            public void onFailure(Call<AppUpdateInfo> call, Throwable t) {
                listener.onFailureCheckUpdateApp();
            }
        });
    }
}
