/*
 * Sends a delete for one reflection id through an authenticated reflections service. The result
 * goes through the DeleteAndReportTimeLineResponse interface, which ReflectionReporter also uses,
 * so one listener can serve both actions. Status 200 alone decides success, and the response body
 * is never read.
 */
package com.alrenor.com.reflections;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.ReflectionsService;
import com.alrenor.com.responses.DeleteAndReportTimeLineResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Deletes a reflection. position and flag are never sent to the server, only handed back to
 * listener, which must be set before deleteReflection.
 */
public class ReflectionDeleter {

    public DeleteAndReportTimeLineResponse listener;
    /**
     * A primitive long, so no null id reaches the service call.
     */
    private long reflectionId;
    private String token;
    /**
     * Lets the listener find which row the result applies to.
     */
    private int position;
    private Boolean flag;

    public ReflectionDeleter(String token, long reflectionId, int position, Boolean flag) {
        this.token = token;
        this.reflectionId = reflectionId;
        this.position = position;
        this.flag = flag;
    }


    public void deleteReflection() {

        ReflectionsService reflectionsService = ApiClient.createAuthenticatedService(ReflectionsService.class, token);

        Call<ResponseBody> call = reflectionsService.deleteReflection(reflectionId);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                // Unlike CommentDeleter, no boolean body is checked: a 200 with any body counts as
                // deleted, and a 204 counts as failed.
                if (response.code() != 200) {
                    listener.onFailureDeleteAndReport(position);
                } else {
                    // flag is returned exactly as it was passed to the constructor.
                    listener.onSuccessfulDeleteAndReport(position, flag);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Only position is passed on failure; flag is dropped.
                listener.onFailureDeleteAndReport(position);
            }
        });

    }
}
