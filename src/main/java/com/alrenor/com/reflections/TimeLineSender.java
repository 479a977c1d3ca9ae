/*
 * Posts a new reflection as a JSON object holding teaching_stage and text. On success it hands
 * back the same two values together with the Long the server returns. Only status 200 counts as
 * success; other codes and transport errors call onFailureSendNewTimeLine. listener must be set
 * before sendNewTimeLine.
 */
package com.alrenor.com.reflections;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.ReflectionsService;
import com.alrenor.com.responses.ResponseSendNewTimeLine;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimeLineSender {
    public ResponseSendNewTimeLine listener;
    private String token;
    private String teachingStage;
    private String text;

    public TimeLineSender(String token, String text, String teachingStage) {
        this.token = token;
        this.teachingStage = teachingStage;
        this.text = text;
    }

    public void sendNewTimeLine() {

        ReflectionsService reflectionsService = ApiClient.createAuthenticatedService(ReflectionsService.class, token);

        // JSONObject is a map, so a second put with the same key would replace the first.
        JSONObject jBody = new JSONObject();

        // The keys are fixed here; changing them changes the JSON field names sent.
        jBody.put("teaching_stage", teachingStage);
        jBody.put("text", text);



        Call<Long> sendReflectionCall = reflectionsService.sendNewReflection(jBody);

        sendReflectionCall.enqueue(new Callback<Long>() {
            @Override
            public void onResponse(@NonNull Call<Long> call, @NonNull Response<Long> response) {

                if (response.code() != 200) {
                    listener.onFailureSendNewTimeLine();
                } else {

                    // Echoes the local text and stage; response.body() is the Long from the
                    // server, or null if the body was empty.
                    listener.onSuccessfulSendNewTimeLine(text, teachingStage, response.body());

                }

            }

            @Override
            public void onFailure(@NonNull Call<Long> call, @NonNull Throwable t) {

                listener.onFailureSendNewTimeLine();
            }
        });


    }
}
