package com.alrenor.com.responses;

/**
 * On success, passes the posted text, link and linkType.
 */
public interface ResponseSendNewTimeLine {

    void onSuccessfulSendNewTimeLine(String text, String link, Long linkType);

    void onFailureSendNewTimeLine();
}
