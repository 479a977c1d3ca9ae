/*
 * Sends a like request for a reflection together with the current liked state, acting as its own
 * Retrofit callback. The listener gets back the same button, counter view and position so it can
 * update the row. Success needs a 2xx reply whose Integer body equals 3. Anything else, including
 * transport errors, calls onFailLikeReflection with the same four values.
 */
package com.alrenor.com.reflections;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.ReflectionsService;
import com.alrenor.com.responses.ResponseLikeReflection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReflectionLiker implements Callback<Integer> {

    public ResponseLikeReflection listener;
    private long reflectionId;
    /**
     * The view references are held until the reply arrives and passed back untouched; this class
     * never changes them.
     */
    private ImageView likeButton;
    private String token;
    private int position;
    private TextView likeCount;
    /**
     * Sent to the server as is and echoed to both callbacks.
     */
    private Boolean liked;


    public ReflectionLiker(long reflectionId, ImageView likeButton, String token, int position, Boolean liked, TextView likeCount) {
        this.reflectionId = reflectionId;
        this.likeButton = likeButton;
        this.token = token;
        this.position = position;
        this.likeCount = likeCount;
        this.liked = liked;
    }

    public void likeReflection() {

        ReflectionsService reflectionsService = ApiClient.createAuthenticatedService(ReflectionsService.class, token);
        Call<Integer> likeCall = reflectionsService.likeReflection(reflectionId, liked);
        likeCall.enqueue(this);
    }

    @Override
    public void onResponse(@NonNull Call<Integer> call, @NonNull Response<Integer> response) {
        // The null check comes before the comparison, so unboxing a missing body cannot throw: 200
        // with 3 succeeds, 200 with 2 fails, and 500 fails.
        if (response.isSuccessful() && response.body()!=null && response.body() == 3) {
            listener.onSuccessfulLikeReflection(liked,likeButton,position,likeCount);
        }
        else {
            listener.onFailLikeReflection(liked,likeButton,position,likeCount);
        }
    }

    @Override
    public void onFailure(@NonNull Call<Integer> call, @NonNull Throwable t) {
        listener.onFailLikeReflection(liked,likeButton,position,likeCount);
    }
}
