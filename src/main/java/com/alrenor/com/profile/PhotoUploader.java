/*
 * Uploads a profile image as a multipart request through an authenticated account service and
 * reports the outcome to listener. The caller builds imagePart and requestBody, and must assign
 * listener before calling uploadPhoto, because both callbacks call it directly. Every status
 * outside 200 to 299 and every transport error end in the same failure callback, so the listener
 * cannot tell them apart.
 */
package com.alrenor.com.profile;

import android.content.Context;

import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.responses.ResponseUploadProfile;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoUploader {
    Context context;
    String token;
    /**
     * Public so the caller can assign it after construction; Retrofit on Android delivers the
     * callbacks below on the main thread by default.
     */
    public ResponseUploadProfile listener;
    MultipartBody.Part imagePart;
    RequestBody requestBody;

    public PhotoUploader(String token, Context context,RequestBody requestBody, MultipartBody.Part imagePart) {
        this.token = token;
        this.context = context;
        this.requestBody = requestBody;
        this.imagePart = imagePart;
    }

    public void uploadPhoto() {

        // A new service is built for each upload, so this request carries the token given to the
        // constructor.
        AccountService accountService = ApiClient.createAuthenticatedService(AccountService.class, token);

        Call<ResponseBody> putProfilePhoto = accountService.postImage(imagePart,requestBody);
        // enqueue returns at once; the result arrives later in exactly one of the two callbacks
        // below.
        putProfilePhoto.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful is true for codes 200 to 299, so a 201 also counts as success; the
                // response body is never read.
                if (response.isSuccessful()) {
                    listener.onSuccessfulUploadPhoto();
                } else {
                    listener.onFailureUploadPhoto();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                listener.onFailureUploadPhoto();
            }

        });

    }
}
