/*
 * Delivers the timeline Post list on success; failure carries no data.
 */
package com.alrenor.com.responses;

import com.alrenor.com.model.Post;

import java.util.ArrayList;

public interface ResponseGetTimeLine {

    void onSuccessfulGetTimeLine(ArrayList<Post> posts);
    void onFailureGetTimeLine();
}
