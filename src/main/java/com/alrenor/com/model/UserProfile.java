/*
 * Value passed between screens. Everything is fixed at construction except userId, which has a
 * setter.
 */
package com.alrenor.com.model;

import java.io.Serializable;

/**
 * Profile handed to profile and send screens in the "profile" extra. username holds the subdomain.
 * A profile given no verified value is not verified.
 */
public class UserProfile implements Serializable {
    private String imageUrl;
    private String name;
    private String userId;
    private String username;
    /**
     * Boxed, so it may be null. isVerified turns null into false, so a profile built with null
     * reports false.
     */
    private Boolean verified;

    public UserProfile(String imageUrl, String name, String userId, String username, Boolean verified) {
        this.imageUrl = imageUrl;
        this.name = name;
        this.userId = userId;
        this.username = username;
        this.verified = verified;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The only mutator, so a profile can get its id after it was built.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The return type is boxed Boolean, but the result is never null.
     */
    public Boolean isVerified() {
        return verified != null && verified;
    }
}
