/*
 * A request body that Gson writes with the lowercase keys userreportreason and
 * userreportreasontext, holding a numeric reason code and free text.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

public class ReportRequest {
    @SerializedName("userreportreason")
    private int userReportReason;
    @SerializedName("userreportreasontext")
    private String userReportReasonText;

    public ReportRequest(int userReportReason, String userReportReasonText) {
        this.userReportReason = userReportReason;
        this.userReportReasonText = userReportReasonText;
    }
}
