/*
 * Delivers the Comment list on success, or signals failure with no details.
 */
package com.alrenor.com.responses;

import com.alrenor.com.model.Comment;

import java.util.ArrayList;

public interface ResponseGetAllComments {

    void onSuccessfulGetComments(ArrayList<Comment> comments);
    void onFailureGetAllComments();
}
