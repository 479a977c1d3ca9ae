/*
 * Deletes a reply through the message service and reports the outcome to a
 * DeleteAndReportReplyResponse listener. Success needs status 200 and a body of true. On failure
 * the listener also receives the ImageView supplied at construction; on success it receives flag
 * instead. listener must be set before deleteReply.
 */
package com.alrenor.com.reflections;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.MessageService;
import com.alrenor.com.responses.DeleteAndReportReplyResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReplyDeleter {
    public DeleteAndReportReplyResponse listener;

    private String token;
    /**
     * Handed back only in the failure callbacks and not otherwise used here.
     */
    private ImageView imageView;
    private long replyId;
    private int position;
    private Boolean flag;

    public ReplyDeleter(String token, long replyId, int position, Boolean flag, ImageView imageView) {
        this.token = token;
        this.replyId = replyId;
        this.position = position;
        this.flag = flag;
        this.imageView = imageView;
    }

    public void deleteReply() {

        MessageService messageService = ApiClient.createAuthenticatedService(MessageService.class, token);

        // Goes through MessageService, not ReflectionsService as the comment and reflection
        // deleters in this package do.
        Call<Boolean> call = messageService.deleteReply(replyId);

        call.enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(@NonNull Call<Boolean> call, @NonNull Response<Boolean> response) {

                // The || short-circuits, so the Boolean body is unboxed only for a 200: 200 with
                // false fails, and 404 fails without touching the body.
                if (response.code() != 200 || !response.body()) {
                    listener.onFailureDeleteAndReportReply(position, imageView);
                } else {
                    listener.onSuccessfulDeleteAndReportReply(position, flag);
                }

            }

            @Override
            public void onFailure(@NonNull Call<Boolean> call, @NonNull Throwable t) {
                // The same failure call as a refused delete, with position and view.
                listener.onFailureDeleteAndReportReply(position, imageView);

            }
        });
    }
}
