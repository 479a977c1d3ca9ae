/*
 * Fetches one Post by reflection id and hands it to listener through an anonymous Retrofit
 * callback. Status 200 is the only success. Other codes, network errors and failed conversions
 * call onFailGetReflectionById, which carries no reason. listener must be set before
 * loadReflectionById.
 */
package com.alrenor.com.reflections;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.ReflectionsService;
import com.alrenor.com.model.Post;
import com.alrenor.com.responses.ResponseGetReflectionById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReflectionLoader {
    /**
     * Boxed Long passed to the service as given.
     */
    private Long reflectionId;
    private String token;
    public ResponseGetReflectionById listener;

    public ReflectionLoader(Long reflectionId, String token) {
        this.reflectionId = reflectionId;
        this.token = token;
    }

    public void loadReflectionById() {
        ReflectionsService reflectionsService = ApiClient.createAuthenticatedService(ReflectionsService.class, token);

        Call<Post> getReflectionById = reflectionsService.getReflectionById(reflectionId);

        getReflectionById.enqueue(new Callback<Post>() {
            @Override
            public void onResponse(@NonNull Call<Post> call, @NonNull Response<Post> response) {
                // A 200 with an empty body still takes the success branch and delivers null.
                if (response.code() != 200) {
                    listener.onFailGetReflectionById();
                } else {
                    listener.onSuccessfulGetReflectionById(response.body());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Post> call, @NonNull Throwable t) {
                listener.onFailGetReflectionById();
            }
        });
    }
}
