package com.alrenor.com.responses;

/**
 * Passes a name, an image URL and a question id to goToMyProfile.
 */
public interface CallBackSendNewRflection {

    void goToMyProfile(String name, String imageUrl, Long questionId);
}
