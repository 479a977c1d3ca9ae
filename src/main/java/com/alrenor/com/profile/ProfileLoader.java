/*
 * Fetches the signed-in user's UserProfile2 and hands it to listener. Non-200 replies and
 * transport errors are logged to Crashlytics and sent to the failure callback. A 401 instead
 * clears the two stored preference files, opens the login screen and finishes the current screen,
 * which requires context to be an EditProfileActivity. listener has to be set before loadProfile.
 */
package com.alrenor.com.profile;

import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.activity.EditProfileActivity;
import com.alrenor.com.activity.LoginActivity;
import com.alrenor.com.model.UserProfile2;
import com.alrenor.com.responses.ResponseLoadProfile;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileLoader {

    Context context;
    String token;
    public ResponseLoadProfile listener;

    public ProfileLoader(String token, Context context) {
        this.token = token;
        this.context = context;
    }

    public void loadProfile() {

        AccountService accountService = ApiClient.createAuthenticatedService(AccountService.class, token);

        Call<UserProfile2> requestProfile = accountService.profile();


        requestProfile.enqueue(new Callback<UserProfile2>() {
            @Override
            public void onResponse(Call<UserProfile2> call, Response<UserProfile2> response) {
                // Read before the status checks; Retrofit leaves the body null for a non-2xx
                // reply, and only the 200 branch uses it.
                UserProfile2 profileItem = response.body();

                if (response.code() == 401) {
                    // Session is no longer valid: clear stored data and go back to login
                    context.getSharedPreferences("Messages", Context.MODE_PRIVATE).edit().clear().apply();
                    context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().apply();
                    Intent goToLogin = new Intent(context, LoginActivity.class);
                    context.startActivity(goToLogin);
                    ((EditProfileActivity) context).finish();
                } else {

                    // Any code other than 200 and 401, such as 404 or 500, ends up here.
                    if (response.code() != 200) {
                        // Priority 0 with tag RequestLoadProfile; appending the empty string turns
                        // the code into text, e.g. 500 becomes "500".
                        Crashlytics.log(0, "RequestLoadProfile", response.code() + "");

                        listener.onFailureLoadProfile();

                    } else {

                        // Unlike ProfileEditor, this branch does not null-check the body, so a 200
                        // with an empty body hands null to the listener.
                        listener.onSuccessfulLoadProfile(profileItem);

                    }
                }
            }

            @Override
            public void onFailure(Call<UserProfile2> call, Throwable throwable) {
                // Here the listener is called before the log line, the reverse of the order in the
                // non-200 branch.
                listener.onFailureLoadProfile();
                Crashlytics.log(0, "RequestLoadProfile", "onFailure");
            }
        });
    }
}
