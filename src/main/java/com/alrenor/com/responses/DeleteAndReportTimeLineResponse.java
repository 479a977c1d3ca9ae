/*
 * Timeline delete-or-report callback by position; on success isDelete distinguishes delete from
 * report.
 */
package com.alrenor.com.responses;

public interface DeleteAndReportTimeLineResponse {
    void onSuccessfulDeleteAndReport(int pos, Boolean isDelete);

    void onFailureDeleteAndReport(int pos);
}
