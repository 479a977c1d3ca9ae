package com.alrenor.com.responses;

/**
 * On success, passes the new comment's text and its question id.
 */
public interface ResponseAddNewComment {

    void onSuccessfulAddNewComment(String comment, Long questionId);

    void onFailureAddNewComment();
}
