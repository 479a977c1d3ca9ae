/*
 * On success passes the new question's id and text; failure passes nothing.
 */
package com.alrenor.com.responses;

public interface ResponseSendNewQuestion {

    void onSuccessfulSendNewQuestion(int questionId, String text);
    void onFailureSendNewQuestion();
}
