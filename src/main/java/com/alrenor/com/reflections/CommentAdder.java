/*
 * Posts the comment text with the reflection id, expects a Long back, and hands that Long to the
 * listener together with the text it sent. Only status 200 counts as success. Every other code and
 * every transport error call onFailureAddNewComment, which carries no details.
 */
package com.alrenor.com.reflections;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.ReflectionsService;
import com.alrenor.com.responses.ResponseAddNewComment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a comment to a reflection. listener must be set before addNewComment.
 */
public class CommentAdder {

    public ResponseAddNewComment listener;

    /**
     * Kept so the success callback can return the text that was sent without reading it from the
     * server.
     */
    private String text;
    private Long reflectionId;
    private String token;

    public CommentAdder(String token, String text, Long reflectionId) {
        this.token = token;
        this.text = text;
        this.reflectionId = reflectionId;
    }


    public void addNewComment() {

        ReflectionsService reflectionsService = ApiClient.createAuthenticatedService(ReflectionsService.class, token);

        // The service built above attaches the token; text and reflectionId are passed as given.
        Call<Long> call = reflectionsService.addNewComment(text, reflectionId);

        call.enqueue(new Callback<Long>() {
            @Override
            public void onResponse(@NonNull Call<Long> call, @NonNull Response<Long> response) {

                // The match is exact, so a 201 is treated as a failure.
                if (response.code() != 200) {
                    listener.onFailureAddNewComment();
                } else {
                    // response.body() is the Long returned by the server, or null if the body was
                    // empty.
                    listener.onSuccessfulAddNewComment(text, response.body());
                }

            }

            @Override
            public void onFailure(@NonNull Call<Long> call, @NonNull Throwable t) {
                listener.onFailureAddNewComment();
            }
        });

    }
}
