/*
 * Loads one page of comments for a reflection and forwards the list to listener, using itself as
 * the Retrofit callback. Only status 200 counts as success. Any other status and every transport
 * or parsing error call onFailureGetAllComments. The constructor takes page before reflectionId,
 * while the service call takes reflectionId first.
 */
package com.alrenor.com.reflections;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.ReflectionsService;
import com.alrenor.com.model.Comment;
import com.alrenor.com.responses.ResponseGetAllComments;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsLoader implements Callback<ArrayList<Comment>> {

    /**
     * Boxed Long, handed to getAllComments as is.
     */
    private Long reflectionId;
    private int page;

    private String token;

    public ResponseGetAllComments listener;

    public CommentsLoader(int page, Long reflectionId, String token) {
        this.page = page;
        this.reflectionId = reflectionId;
        this.token = token;
    }


    public void loadAllComments() {

        ReflectionsService reflectionsService = ApiClient.createAuthenticatedService(ReflectionsService.class, token);

        Call<ArrayList<Comment>> commentsCall = reflectionsService.getAllComments(reflectionId, page);

        commentsCall.enqueue(this);

    }

    @Override
    public void onResponse(@NonNull Call<ArrayList<Comment>> call, @NonNull Response<ArrayList<Comment>> response) {
        // Only 200 passes; a 201 or 204 takes the failure path.
        if (response.code() != 200) {
            listener.onFailureGetAllComments();
        } else {
            // The list is passed on as Retrofit parsed it; it is null if the 200 reply had no
            // body.
            listener.onSuccessfulGetComments(response.body());
        }
    }

    @Override
    public void onFailure(@NonNull Call<ArrayList<Comment>> call, @NonNull Throwable t) {
        listener.onFailureGetAllComments();
    }
}
