/*
 * Delivers one Post on success; failure carries no data.
 */
package com.alrenor.com.responses;

import com.alrenor.com.model.Post;

public interface ResponseGetReflectionById {
    void onSuccessfulGetReflectionById(Post post);

    void onFailGetReflectionById();
}
