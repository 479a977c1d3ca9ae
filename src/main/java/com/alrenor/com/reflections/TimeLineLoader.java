/*
 * Loads one page of reflections for the given filter and passes the list to listener through an
 * anonymous Retrofit callback. Exactly status 200 is success. Other codes and transport or parsing
 * errors call onFailureGetTimeLine without detail. listener must be set before loadTimeLine.
 */
package com.alrenor.com.reflections;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.ReflectionsService;
import com.alrenor.com.model.Post;
import com.alrenor.com.responses.ResponseGetTimeLine;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimeLineLoader {
    public ResponseGetTimeLine listener;
    private int page;
    private String token;
    /**
     * Sent with the page; this class neither checks nor interprets its value.
     */
    private String filter;


    public TimeLineLoader(int page, String token, String filter) {
        this.page = page;
        this.token = token;
        this.filter = filter;
    }


    public void loadTimeLine() {

        ReflectionsService reflectionsService = ApiClient.createAuthenticatedService(ReflectionsService.class, token);

        // A new service and call are built for each load, so every request uses the token this
        // loader was built with.
        Call<ArrayList<Post>> reflectionsCall = reflectionsService.getReflections(page, filter);

        reflectionsCall.enqueue(new Callback<ArrayList<Post>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Post>> call, @NonNull Response<ArrayList<Post>> response) {

                if (response.code() != 200) {

                    listener.onFailureGetTimeLine();
                } else {
                    // The list is null if the 200 reply had no body.
                    listener.onSuccessfulGetTimeLine(response.body());
                }

            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Post>> call, @NonNull Throwable t) {

                listener.onFailureGetTimeLine();

            }
        });

    }
}
