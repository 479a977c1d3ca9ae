package com.alrenor.com.responses;

/**
 * Passes text, a profile image and an id for refresh.
 */
public interface CallBackRefershReflectionsList {
    void refresh(String text, String profileImage, Long id);
}
