/*
 * Holds one post with its like, reply and comment counts, read from JSON by Gson or built through
 * the constructor, and it is Serializable. The like state and the like and comment counts have
 * setters, so a caller can change them in place.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Post implements Serializable {

    @SerializedName("dateAdded")
    private Date dateAdded;
    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;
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
    @SerializedName("likesCount")
    private int likesCount;
    @SerializedName("repliesCount")
    private int repliesCount;
    @SerializedName("commentsCount")
    private int commentsCount;
    @SerializedName("verified")
    private boolean verified;
    /**
     * Has no SerializedName, so Gson matches the key flagged by field name. The false default
     * applies only through the constructor, because Gson builds classes without a no-argument
     * constructor without running field initializers; a parsed post has null here unless its JSON
     * sets it.
     */
    private Boolean flagged = false;
    @SerializedName("liked")
    private boolean liked;

    /**
     * The id arrives as a boxed Long and is unboxed on assignment, so passing null throws a
     * NullPointerException. The verified field is left false.
     */
    public Post(Date dateAdded, String title, String text, String imageUrl, String subDomain, String name,
                String userId, Long id, int likesCount, int repliesCount, int commentsCount, boolean liked) {
        this.dateAdded = dateAdded;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.subDomain = subDomain;
        this.name = name;
        this.userId = userId;
        this.id = id;
        this.likesCount = likesCount;
        this.repliesCount = repliesCount;
        this.commentsCount = commentsCount;
        this.liked = liked;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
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

    public int getLikesCount() {
        return likesCount;
    }

    /**
     * Stores the value as given, with no bound check, so a negative count is kept.
     */
    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public boolean isVerified() {
        return verified;
    }
}
