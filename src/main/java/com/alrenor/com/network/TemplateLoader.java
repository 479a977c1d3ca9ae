/*
 * Fetches template lists for a given version number, using the token stored in the "pref" shared
 * preferences under USER_TOKEN, and passes the body to listener. The request runs asynchronously.
 * Only an HTTP 200 reaches the listener; other codes and network errors get no callback. listener
 * must be set before loadTemplates is called.
 */
package com.alrenor.com.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.alrenor.com.API.APIGetTemplates;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.model.TemplateList;
import com.alrenor.com.responses.ResponseGetTemplates;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TemplateLoader {

    public ResponseGetTemplates listener;
    private Context context;
    private Activity activity;
    private int version = 0;

    public TemplateLoader(Context context, Activity activity, int version) {
        this.context = context;
        this.activity = activity;
        this.version = version;
    }

    public void loadTemplates() {
        SharedPreferences preferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);

        // If no token is stored, an empty one is used and the request is still sent.
        String token = preferences.getString("USER_TOKEN", "");

        // run the request
        APIGetTemplates templatesService = ApiClient.createAuthenticatedService(APIGetTemplates.class, token);
        Call<ArrayList<TemplateList>> call = templatesService.getTemplates(version);


        call.enqueue(new Callback<ArrayList<TemplateList>>() {
            @Override
            public void onResponse(
                    @Nullable Call<ArrayList<TemplateList>> call,
                    @Nullable Response<ArrayList<TemplateList>> response) {
                // Only exactly 200 passes, so other 2xx codes such as 204 are dropped as well.
                if (response.code() != 200) return;
                // The body may be null, and it is passed on as is.
                listener.onSuccessfulGetTemplates(response.body());


            }

            @Override
            public void onFailure(
                    @Nullable Call<ArrayList<TemplateList>> call,
                    @Nullable Throwable t) {

            }
        });
    }
}
