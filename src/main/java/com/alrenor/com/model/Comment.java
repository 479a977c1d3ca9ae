/*
 * Holds one comment, read from JSON by Gson or built through the constructor. It implements
 * Serializable, and only the liked flag can change after creation.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {

    @SerializedName("dateAdded")
    private Date dateAdded;
    @SerializedName("comment")
    private String comment;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("subDomain")
    private String subDomain;
    @SerializedName("name")
    private String name;
    @SerializedName("userId")
    private String userId;
    @SerializedName("id")
    private long id;
    /**
     * Without SerializedName, Gson still matches the key likedByUser by field name. The false
     * default holds only through the constructor: with no no-argument constructor, Gson creates
     * instances without running field initializers, so a parsed comment has null here unless its
     * JSON has the key.
     */
    private Boolean likedByUser = false;
    @SerializedName("verified")
    private Boolean verified;

    /**
     * Leaves verified null and likedByUser false.
     */
    public Comment(Date dateAdded, String comment, String imageUrl, String subDomain, String name, String userId, long id) {
        this.dateAdded = dateAdded;
        this.comment = comment;
        this.imageUrl = imageUrl;
        this.subDomain = subDomain;
        this.name = name;
        this.userId = userId;
        this.id = id;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public String getComment() {
        return comment;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public long getId() {
        return id;
    }

    public Boolean getLikedByUser() {
        return likedByUser;
    }

    public void setLikedByUser(Boolean likedByUser) {
        this.likedByUser = likedByUser;
    }

    public Boolean isVerified() {
        return verified;
    }
}
