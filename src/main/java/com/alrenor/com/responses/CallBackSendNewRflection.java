package com.alrenor.com.responses;

/**
 * Passes the new post's title, text and id to goToMyProfile.
 */
public interface CallBackSendNewRflection {

    void goToMyProfile(String title, String text, Long postId);
}
