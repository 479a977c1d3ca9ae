/*
 * Holds a user's profile and settings. Gson fills every field from JSON through the no-argument
 * constructor, and the settings constructor and setters let a caller build or edit one to send
 * back. userId, subdomain, photoUrl, alrenorIndex, gender, birthDate, country and emailConfirmed
 * have only getters. Name, email, the three notify flags, appearInSearch, receiveTargettedAds and
 * receiveSarahahsFrom have setters, while allowAnonymousMessages and verified can be set only
 * through the constructor.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile2 implements Serializable {
    /**
     * The keys userID, subdomain, photoURL, verified and name match those read by UserSummary, so
     * both types accept the same names for these fields.
     */
    @SerializedName("userID")
    private String userId;
    @SerializedName("subdomain")
    private String subdomain;
    @SerializedName("photoURL")
    private String photoUrl;
    /**
     * Read as a double; a missing key gives 0.0.
     */
    @SerializedName("alrenorIndex")
    private double alrenorIndex;
    @SerializedName("gender")
    private String gender;
    /**
     * Kept as the raw string from the JSON with no date parsing, unlike the Date fields of Comment
     * and Post, so its format is whatever the server sends.
     */
    @SerializedName("birthDate")
    private String birthDate;
    @SerializedName("country")
    private String country;
    @SerializedName("verified")
    private boolean verified;
    @SerializedName("emailConfirmed")
    private boolean emailConfirmed;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("notifyPush")
    private boolean notifyPush;
    @SerializedName("notifyEmail")
    private boolean notifyEmail;
    @SerializedName("notifySounds")
    private boolean notifySounds;
    /**
     * Gson matches the key receiveTargettedAds exactly as spelled, so changing the annotation
     * alone breaks the mapping for this field.
     */
    @SerializedName("receiveTargettedAds")
    private boolean receiveTargettedAds;
    @SerializedName("appearInSearch")
    private boolean appearInSearch;
    @SerializedName("allowAnonymousMessages")
    private boolean allowAnonymousMessages;
    /**
     * Stored as a plain int code with no range check; a missing key gives 0.
     */
    @SerializedName("receiveSarahahsFrom")
    private int receiveSarahahsFrom;

    /**
     * Builds a profile from edited settings. userId, subdomain, photoUrl, alrenorIndex, gender,
     * birthDate, country, emailConfirmed, receiveTargettedAds and receiveSarahahsFrom stay at
     * their defaults. Gson always writes primitive fields, so false and 0 are sent for those.
     */
    public UserProfile2(String name, String email, boolean notifyPush, boolean notifyEmail, boolean notifySounds,
                        boolean appearInSearch, boolean allowAnonymousMessages, boolean verified) {
        this.name = name;
        this.email = email;
        this.notifyPush = notifyPush;
        this.notifyEmail = notifyEmail;
        this.notifySounds = notifySounds;
        this.appearInSearch = appearInSearch;
        this.allowAnonymousMessages = allowAnonymousMessages;
        this.verified = verified;
    }

    /**
     * Gson calls this constructor and then copies in the JSON values. Any key the JSON lacks
     * leaves the field at false, 0 or null.
     */
    public UserProfile2() {

    }

    public boolean isReceiveTargettedAds() {
        return receiveTargettedAds;
    }

    /**
     * This setter and the others below store values as given, with no validation.
     */
    public void setReceiveTargettedAds(boolean receiveTargettedAds) {
        this.receiveTargettedAds = receiveTargettedAds;
    }

    public int getReceiveSarahahsFrom() {
        return receiveSarahahsFrom;
    }

    public void setReceiveSarahahsFrom(int receiveSarahahsFrom) {
        this.receiveSarahahsFrom = receiveSarahahsFrom;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isNotifyPush() {
        return notifyPush;
    }

    public void setNotifyPush(boolean notifyPush) {
        this.notifyPush = notifyPush;
    }

    public boolean isNotifyEmail() {
        return notifyEmail;
    }

    public void setNotifyEmail(boolean notifyEmail) {
        this.notifyEmail = notifyEmail;
    }

    public boolean isNotifySounds() {
        return notifySounds;
    }

    public void setNotifySounds(boolean notifySounds) {
        this.notifySounds = notifySounds;
    }

    public boolean isAppearInSearch() {
        return appearInSearch;
    }

    public void setAppearInSearch(boolean appearInSearch) {
        this.appearInSearch = appearInSearch;
    }

    public boolean isAllowAnonymousMessages() {
        return allowAnonymousMessages;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public double getAlrenorIndex() {
        return alrenorIndex;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getCountry() {
        return country;
    }

    public boolean isEmailConfirmed() {
        return emailConfirmed;
    }
}
