/*
 * Fetches one Question by id through an authenticated questions service and acts as its own
 * Retrofit callback. Any 2xx reply passes the parsed body to listener. Non-2xx replies and
 * transport errors both trigger onFailGetQuestionById with no detail. listener must be assigned
 * before loadQuestionById.
 */
package com.alrenor.com.questions;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.QuestionsService;
import com.alrenor.com.model.Question;
import com.alrenor.com.responses.ResponseGetQuestionById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionLoader implements Callback<Question> {
    public ResponseGetQuestionById listener;

    private String token;
    private int questionId;

    public QuestionLoader(String token, int questionId) {
        this.token = token;
        this.questionId = questionId;
    }

    public void loadQuestionById() {

        QuestionsService questionsService = ApiClient.createAuthenticatedService(QuestionsService.class, token);

        // questionId is passed to the service unchanged.
        Call<Question> call = questionsService.getQuestionById(questionId);

        call.enqueue(this);
    }

    @Override
    public void onResponse(@NonNull Call<Question> call, @NonNull Response<Question> response) {

        if (response.isSuccessful()) {
            // A 204 or an empty 2xx body reaches the listener as null.
            listener.onSuccessfulGetQuestionById(response.body());
        } else {
            listener.onFailGetQuestionById();
        }
    }

    @Override
    public void onFailure(@NonNull Call<Question> call, @NonNull Throwable t) {
        // Covers network errors and bodies that fail to convert to Question.
        listener.onFailGetQuestionById();
    }
}
