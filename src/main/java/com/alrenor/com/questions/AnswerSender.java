/*
 * Builds an authenticated questions service for each send and enqueues the call. Any 2xx reply
 * maps to the success callback with the original answer and question id, and everything else maps
 * to the failure callback. The response body is never read, so the status alone decides the
 * outcome.
 */
package com.alrenor.com.questions;

import android.util.Log;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.QuestionsService;
import com.alrenor.com.responses.ResponseSendNewAnswer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts an answer text for questionId and acts as its own callback. Set listener before
 * sendNewAnswer.
 */
public class AnswerSender implements Callback<ResponseBody> {

    /**
     * Exactly one of its methods fires for each sendNewAnswer, from onResponse or from onFailure.
     */
    public ResponseSendNewAnswer listener;

    private String token;
    private int questionId;
    private String answer;

    public AnswerSender(String token, int questionId, String answer) {
        this.token = token;
        this.questionId = questionId;
        this.answer = answer;
    }

    public void sendNewAnswer() {

        QuestionsService questionsService = ApiClient.createAuthenticatedService(QuestionsService.class, token);

        Call<ResponseBody> call = questionsService.sendNewAnswer(questionId, answer);
        // The reply handlers read answer and questionId from this object; both are private and
        // never reassigned after construction.
        call.enqueue(this);
    }

    @Override
    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
        // Logs the HTTP status message, such as "OK" or "Not Found", under the tag test at debug
        // level.
        Log.d("test",response.message());

        if (response.isSuccessful()) {
            // Echoes back the submitted text and id rather than anything from the server.
            listener.onSuccessfulSendNewAnswer(answer,questionId);
        } else {
            listener.onFailureSendNewAnswer();
        }
    }

    @Override
    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        listener.onFailureSendNewAnswer();
    }
}
