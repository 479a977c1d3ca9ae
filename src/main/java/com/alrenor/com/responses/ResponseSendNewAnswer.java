/*
 * On success passes the answer text and its question id; failure passes nothing.
 */
package com.alrenor.com.responses;

public interface ResponseSendNewAnswer {
    void onSuccessfulSendNewAnswer(String answer, int questionId);

    void onFailureSendNewAnswer();
}
