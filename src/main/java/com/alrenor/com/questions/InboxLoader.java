/*
 * Chooses between two message service endpoints by the favorited flag, requests the given page and
 * relays the result. Failures carry a status code: the real code for an unsuccessful HTTP reply,
 * and 500 for a transport or parsing failure, so the listener sees one shape for both.
 */
package com.alrenor.com.questions;

import androidx.annotation.NonNull;

import com.alrenor.com.API.ApiClient;
import com.alrenor.com.API.MessageService;
import com.alrenor.com.model.Message;
import com.alrenor.com.responses.ResponseGetMyInbox;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads one page of the favorited or the received messages. This object is its own callback,
 * so listener must be set first.
 */
public class InboxLoader implements Callback<List<Message>> {
    public ResponseGetMyInbox listener;

    private String token;
    private int page;
    /**
     * Must not be null when loadInbox runs, because the if statement unboxes it.
     */
    private Boolean favorited;

    public InboxLoader(String token, int page, Boolean favorited) {

        this.token = token;
        this.page = page;
        this.favorited = favorited;
    }

    public void loadInbox() {

        MessageService messageService = ApiClient.createAuthenticatedService(MessageService.class, token);

        Call<List<Message>> inboxCall;

        // true selects favorited(page) and false selects received(page); the page number is passed
        // through unchanged.
        if (favorited) {
            inboxCall = messageService.favorited(page);
        } else {
            inboxCall = messageService.received(page);
        }

        inboxCall.enqueue(this);

    }

    @Override
    public void onResponse(@NonNull Call<List<Message>> call, @NonNull Response<List<Message>> response) {
        if (response.isSuccessful()) {
            // The list is null if a 2xx reply carried no body, e.g. a 204.
            listener.onSuccessfulGetMyInbox(response.body());
        } else {
            listener.onFailGetMyInbox(response.code());
        }
    }

    @Override
    public void onFailure(@NonNull Call<List<Message>> call, @NonNull Throwable t) {
        // This 500 is set locally, not received, so a timeout and a real server 500 look the same
        // to the listener.
        listener.onFailGetMyInbox(500);
    }

}
