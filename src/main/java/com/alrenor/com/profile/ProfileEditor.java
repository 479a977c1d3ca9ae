/*
 * Sends an edited UserProfile2 to the account service and routes the reply. A 401 ends the
 * session, a 200 with a body goes to the success callback, and other codes or transport errors go
 * to the failure callback. The 401 branch casts context to EditProfileActivity to finish that
 * screen, so context must be one. listener must be set before editProfile is called.
 */
package com.alrenor.com.profile;

import android.content.Context;
import android.content.Intent;

import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.activity.EditProfileActivity;
import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.model.StatusCodeResponse;
import com.alrenor.com.model.UserProfile2;
import com.alrenor.com.responses.ResponseEditProfile;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileEditor {
    Context context;
    String token;
    public ResponseEditProfile listener;

    /**
     * Passed unchanged to update; this class neither copies nor validates it.
     */
    UserProfile2 profile;

    public ProfileEditor(String token, Context context, UserProfile2 profile) {
        this.token = token;
        this.context = context;
        this.profile = profile;
    }
    public void editProfile() {
        AccountService accountService = ApiClient.createAuthenticatedService(AccountService.class, token);
        Call<StatusCodeResponse> updateCall = accountService.update(this.profile);
        updateCall.enqueue(new Callback<StatusCodeResponse>() {
            @Override
            public void onResponse(Call<StatusCodeResponse> call, Response<StatusCodeResponse> response) {
                // 401 is checked before anything else, so an expired session never reaches the
                // listener at all.
                if (response.code() == 401) {
                    // Session is no longer valid: clear stored data and go back to login
                    context.getSharedPreferences("Messages", Context.MODE_PRIVATE).edit().clear().apply();
                    context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().apply();
                    // The intent is started from the activity context itself, so no new-task flag
                    // is needed.
                    Intent goToLogin = new Intent(context, LoginActivity.class);
                    context.startActivity(goToLogin);
                    ((EditProfileActivity) context).finish();
                } else {


                    // Only exactly 200 counts as success here, so a 201 or 204 takes the failure
                    // path, unlike the isSuccessful test in PhotoUploader.
                    if (response.code() != 200) {
                        listener.onFailureEditProfile();
                    } else {
                        final StatusCodeResponse statusCodeResponse = response.body();
                        // When a 200 arrives with no body, neither listener method is called.
                        if (statusCodeResponse != null) {
                            listener.onSuccessfulEditProfile(statusCodeResponse);
                        }
                    }
                }


            }

            @Override
            public void onFailure(Call<StatusCodeResponse> call, Throwable throwable) {


                // Network errors and failures to convert the body land here and share the failure
                // callback with non-200 replies.
                listener.onFailureEditProfile();
            }

        });
    }
}
