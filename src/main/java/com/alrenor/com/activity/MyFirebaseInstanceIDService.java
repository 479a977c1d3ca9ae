/*
 * Sends the device's current Firebase instance token to AccountService.deviceToken, authenticated
 * with an access token the caller supplies. onTokenRefresh supplies the stored USER_TOKEN.
 * MainActivity and MyFirebaseMessagingService create it with new only to call refreshToken.
 */
package com.alrenor.com.activity;

import android.content.Context;

import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.model.ApiResponse;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    Context context = this;

    @Override
    public void onTokenRefresh() {
        refreshToken(getSharedPreferences("pref", MODE_PRIVATE).getString("USER_TOKEN", ""));
    }

    /**
     * Neither the response nor a failure is checked, so a rejected registration is not retried
     * from here. The token argument only authenticates the call.
     */
    public void refreshToken(String token) {
        ApiClient.createAuthenticatedService(AccountService.class, token)
                .deviceToken(FirebaseInstanceId.getInstance().getToken())
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                    }
                });
    }
}
