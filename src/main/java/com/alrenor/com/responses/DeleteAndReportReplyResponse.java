/*
 * Reply delete-or-report callback; on failure the position and an ImageView are handed back.
 */
package com.alrenor.com.responses;

import android.widget.ImageView;

public interface DeleteAndReportReplyResponse {

    void onSuccessfulDeleteAndReportReply(int pos, Boolean isDelete);



    void onFailureDeleteAndReportReply(int pos, ImageView imageView);
}
