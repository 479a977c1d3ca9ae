/*
 * Reports a reflection with a reason text. The result goes through the same
 * DeleteAndReportTimeLineResponse interface as ReflectionDeleter, so one screen can handle delete
 * and report alike. Status 200 is success and the body is ignored; other codes and transport
 * errors call the failure method with the position only. listener must be set before
 * reportReflection.
 */
package com.alrenor.com.reflections;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.ReflectionsService;
import com.alrenor.com.responses.DeleteAndReportTimeLineResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReflectionReporter {
    public DeleteAndReportTimeLineResponse listener;

    /**
     * The constructor unboxes a Long into this primitive, so the id passed in must not be null.
     */
    private long reflectionId;
    private String token;
    private int position;
    /**
     * Sent with the report; this class does not check it for empty text.
     */
    private String reason;
    private Boolean flag;

    public ReflectionReporter(String token, Long reflectionId, int position, String reason, Boolean flag) {
        this.token = token;
        this.reflectionId = reflectionId;
        this.position = position;
        this.reason = reason;
        this.flag = flag;

    }

    public void reportReflection() {

        ReflectionsService reflectionsService = ApiClient.createAuthenticatedService(ReflectionsService.class, token);

        Call<ResponseBody> call = reflectionsService.reportReflection(reflectionId, reason);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                if (response.code() != 200) {
                    listener.onFailureDeleteAndReport(position);
                } else {
                    // position and flag come from the constructor, not from the server.
                    listener.onSuccessfulDeleteAndReport(position, flag);
                }


            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                listener.onFailureDeleteAndReport(position);
            }
        });



    }
}
