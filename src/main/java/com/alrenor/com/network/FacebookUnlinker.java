/*
 * Asks the server to unlink Facebook from the account of the given token and reports the result to
 * listener. The object serves as its own Retrofit callback, so listener must be set before unlink
 * is called.
 */
package com.alrenor.com.network;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.QuestionsService;
import com.alrenor.com.responses.MainResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FacebookUnlinker implements Callback<ResponseBody> {
    private String token;
    public MainResponse listener;

    public FacebookUnlinker(String token) {
        this.token = token;
    }

    public void unlink() {
        QuestionsService questionsService = ApiClient.createAuthenticatedService(QuestionsService.class,
                token);
        questionsService.unlinkFacebook().enqueue(this);
    }

    @Override
    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
        // Any HTTP code outside 200 to 299 counts as failure, the same as a network error.
        if (response.isSuccessful())
            listener.onSuccessful();
        else listener.onFailure();
    }

    @Override
    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        listener.onFailure();
    }
}
