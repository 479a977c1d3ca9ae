/*
 * Delivers a Post list for hashtag messages, or a bare failure signal.
 */
package com.alrenor.com.responses;

import com.alrenor.com.model.Post;

import java.util.ArrayList;

public interface ResponseGetHashTagMessages {
    void onSuccessfulGetHashTagMessages(ArrayList<Post> posts);
    void onFailureGetHashTagMessages();
}
