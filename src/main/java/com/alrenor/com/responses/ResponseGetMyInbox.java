/*
 * Delivers a Message list on success, or on failure the response code as an int.
 */
package com.alrenor.com.responses;

import com.alrenor.com.model.Message;

import java.util.List;

public interface ResponseGetMyInbox {

    void onSuccessfulGetMyInbox(List<Message> messages);

    void onFailGetMyInbox(int responseCode);
}
