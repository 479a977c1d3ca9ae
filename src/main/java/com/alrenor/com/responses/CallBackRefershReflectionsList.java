package com.alrenor.com.responses;

/**
 * Passes the new post's title, text and id for refresh.
 */
public interface CallBackRefershReflectionsList {
    void refresh(String title, String text, Long postId);
}
