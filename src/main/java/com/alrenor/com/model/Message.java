/*
 * Holds one message as Gson reads it from JSON, with its text, recipient details, reply and
 * template id. It is Serializable, and favorited is its only field with a setter.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {
    @SerializedName("messageID")
    private long messageId;
    @SerializedName("text")
    private String text;
    @SerializedName("dateSent")
    private Date dateSent;
    @SerializedName("favorited")
    private boolean favorited;
    /**
     * A boxed Boolean, so isVerified returns null when the key is absent.
     */
    @SerializedName("verified")
    private Boolean verified;
    @SerializedName("recipientName")
    private String recipientName;
    @SerializedName("recipientSubdomain")
    private String recipientSubdomain;
    /**
     * The key is recipientId, but InboxMessage reads recipientID. Gson matches key names exactly,
     * so the two must not be unified without changing the JSON.
     */
    @SerializedName("recipientId")
    private String recipientId;
    @SerializedName("templateId")
    private int templateId;
    @SerializedName("messageType")
    private String messageType;
    @SerializedName("recipientAvatarURL")
    private String recipientAvatarUrl;
    @SerializedName("reply")
    private String reply;
    /**
     * The JSON key isSenderLoggedIn differs from the field name, and the getter returns null when
     * the key is missing.
     */
    @SerializedName("isSenderLoggedIn")
    private Boolean senderLoggedIn;

    public Boolean getSenderLoggedIn() {
        return senderLoggedIn;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getRecipientSubdomain() {
        return recipientSubdomain;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getRecipientAvatarUrl() {
        return recipientAvatarUrl;
    }

    public String getReply() {
        return reply;
    }

    public long getMessageId() {
        return messageId;
    }

    public Date getDateSent() {
        return dateSent;
    }

    public String getText() {
        return text;
    }

    public boolean isFavorited() {
        return favorited;
    }

    /**
     * Changes only this object's field.
     */
    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public Boolean isVerified() {
        return verified;
    }
}
