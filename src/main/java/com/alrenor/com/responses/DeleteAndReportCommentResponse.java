/*
 * Reports a comment delete or report outcome for position pos; isDelete tells which.
 */
package com.alrenor.com.responses;

public interface DeleteAndReportCommentResponse {

    void onSuccessfulDeleteAndReport(int pos, Boolean isDelete);

    void onFailureDeleteAndReport(int pos);
}
