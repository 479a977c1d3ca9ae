/*
 * Sends a request that links a Facebook account to the user behind the given token. It builds an
 * authenticated AccountService, passes the Facebook user id and access token, and enqueues the
 * call to run asynchronously. Both callbacks are empty, so neither success nor error reaches the
 * caller.
 */
package com.alrenor.com.network;

import androidx.annotation.NonNull;

import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FacebookIntegrator {
    private String token;
    private String facebookUserId;
    private String facebookAccessToken;

    public FacebookIntegrator(String token, String facebookUserId, String facebookAccessToken) {
        this.token = token;
        this.facebookUserId = facebookUserId;
        this.facebookAccessToken = facebookAccessToken;
    }

    /**
     * Returns right after enqueueing, and Retrofit runs the call away from the caller's thread.
     */
    public void integrate() {
        AccountService accountService = ApiClient.createAuthenticatedService(AccountService.class, token);
        Call<ResponseBody> call = accountService.integrateWithFacebook(facebookUserId, facebookAccessToken);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

            }
        });
    }
}
