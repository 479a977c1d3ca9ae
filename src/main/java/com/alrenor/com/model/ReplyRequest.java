/*
 * A request body pairing a message id with reply text, which Gson writes as messageId and reply.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

public class ReplyRequest {
    @SerializedName("messageId")
    private long messageId;
    @SerializedName("reply")
    private String reply;

    public ReplyRequest(long messageId, String reply) {
        this.messageId = messageId;
        this.reply = reply;
    }
}
