/*
 * Gson writes this request body under the keys text, recipientId and templateId. It has no
 * getters, so it is only ever serialised.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of message/create. templateId 0 means no card template.
 */
public class MessageCreateRequest {
    @SerializedName("text")
    private String text;
    @SerializedName("recipientId")
    private String recipientId;
    /**
     * A primitive int, so the key is always sent, as 0 when no template is chosen.
     */
    @SerializedName("templateId")
    private int templateId;

    public MessageCreateRequest(String text, String recipientId, int templateId) {
        this.text = text;
        this.recipientId = recipientId;
        this.templateId = templateId;
    }
}
