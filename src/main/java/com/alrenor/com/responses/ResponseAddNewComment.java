package com.alrenor.com.responses;

/**
 * On success, passes the new comment's text and its id.
 */
public interface ResponseAddNewComment {

    void onSuccessfulAddNewComment(String comment, Long commentId);

    void onFailureAddNewComment();
}
