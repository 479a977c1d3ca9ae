/*
 * Requests one page of posts that carry a given hashtag and passes the resulting list to listener.
 * The anonymous callback reads listener when the reply arrives, and listener must be set before
 * loadHashTagMessages. Only status 200 means success; all other codes and transport errors end in
 * onFailureGetHashTagMessages.
 */
package com.alrenor.com.reflections;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.ReflectionsService;
import com.alrenor.com.model.Post;
import com.alrenor.com.responses.ResponseGetHashTagMessages;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HashTagLoader {

    private int page;
    /**
     * Sent as given; no trimming or encoding happens in this class.
     */
    private String hashTag;
    private String token;

    public ResponseGetHashTagMessages listener;

    public HashTagLoader(int page, String tag, String token) {
        this.page = page;
        this.hashTag = tag;
        this.token = token;
    }

    public void loadHashTagMessages() {

        ReflectionsService reflectionsService = ApiClient.createAuthenticatedService(ReflectionsService.class, token);

        // The argument order is tag then page, the reverse of the constructor's page then tag.
        Call<ArrayList<Post>> reflectionsCall = reflectionsService.getByHashTag(hashTag, page);


        reflectionsCall.enqueue(new Callback<ArrayList<Post>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Post>> call, @NonNull Response<ArrayList<Post>> response) {
                if (response.code() != 200) {
                    listener.onFailureGetHashTagMessages();
                } else {
                    // A 200 with no body arrives as null.
                    listener.onSuccessfulGetHashTagMessages(response.body());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Post>> call, @NonNull Throwable t) {
                // A transport error has no status, so the listener gets the same call as for a
                // non-200 reply.
                listener.onFailureGetHashTagMessages();



            }
        });
    }
}
