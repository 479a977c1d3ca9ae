package com.alrenor.com.responses;

/**
 * On success, passes the posted text, its title and the new post's id.
 */
public interface ResponseSendNewTimeLine {

    void onSuccessfulSendNewTimeLine(String text, String title, Long postId);

    void onFailureSendNewTimeLine();
}
