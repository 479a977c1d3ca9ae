/*
 * Deletes a comment by id and tells listener whether it worked, passing back the list position and
 * flag the caller supplied. Success needs both status 200 and a body of true. A 200 with false,
 * any other status, or a transport error calls the failure method with the position only.
 */
package com.alrenor.com.reflections;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.ReflectionsService;
import com.alrenor.com.responses.DeleteAndReportCommentResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentDeleter {
    public DeleteAndReportCommentResponse listener;

    private String token;
    private long commentId;
    /**
     * Never sent to the server; only echoed to the listener.
     */
    private int position;
    /**
     * Returned untouched in the success callback and otherwise not used.
     */
    private Boolean flag;

    public CommentDeleter(String token, long commentId, int position, Boolean flag) {
        this.token = token;
        this.commentId = commentId;
        this.position = position;
        this.flag = flag;
    }


    public void deleteComment() {

        ReflectionsService reflectionsService = ApiClient.createAuthenticatedService(ReflectionsService.class, token);

        Call<Boolean> call = reflectionsService.deleteComment(commentId);

        call.enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(@NonNull Call<Boolean> call, @NonNull Response<Boolean> response) {

                // The || short-circuits, so the body is unboxed only when the code is 200: 200
                // with true succeeds, 200 with false fails, and 403 fails without reading the
                // body.
                if (response.code() != 200 || !response.body()) {
                    listener.onFailureDeleteAndReport(position);
                } else {
                    listener.onSuccessfulDeleteAndReport(position, flag);
                }

            }

            @Override
            public void onFailure(@NonNull Call<Boolean> call, @NonNull Throwable t) {
                // Reported with the same method as a refused delete.
                listener.onFailureDeleteAndReport(position);
            }
        });
    }
}
