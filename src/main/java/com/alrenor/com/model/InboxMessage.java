/*
 * Holds one received inbox message as Gson reads it from JSON. It is read-only through getters and
 * Serializable, and its keys use the casing messageID, recipientID and recipientAvatarURL.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class InboxMessage implements Serializable {
    @SerializedName("messageID")
    private long messageId;
    @SerializedName("recipientAvatarURL")
    private String recipientAvatarUrl;
    @SerializedName("recipientName")
    private String recipientName;
    @SerializedName("recipientID")
    private String recipientId;
    /**
     * A primitive boolean, so a missing key reads as false, while Message keeps verified as a
     * nullable Boolean.
     */
    @SerializedName("verified")
    private boolean verified;
    @SerializedName("text")
    private String text;
    @SerializedName("dateSent")
    private Date dateSent;
    /**
     * The key here is lowercase subdomain, but Comment and Post read subDomain. Gson matches keys
     * case-sensitively, so each spelling must stay as written.
     */
    @SerializedName("subdomain")
    private String subdomain;
    @SerializedName("reply")
    private String reply;
    @SerializedName("favorited")
    private boolean favorited;
    /**
     * A missing key gives 0.
     */
    @SerializedName("templateId")
    private int templateId;

    public int getTemplateId() {
        return templateId;
    }

    public String getReply() {
        return reply;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getRecipientAvatarUrl() {
        return recipientAvatarUrl;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getText() {
        return text;
    }

    public Date getDateSent() {
        return dateSent;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public boolean isFavorited() {
        return favorited;
    }
}
