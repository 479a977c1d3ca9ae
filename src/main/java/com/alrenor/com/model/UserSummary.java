/*
 * A read-only short form of a user, holding the id, subdomain, photo, name and verified flag that
 * Gson reads from JSON. Unlike UserProfile2, it is not Serializable.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

public class UserSummary {
    @SerializedName("userID")
    private String userId;
    @SerializedName("subdomain")
    private String subdomain;
    @SerializedName("photoURL")
    private String photoUrl;
    /**
     * A boxed Boolean, so isVerified returns null when the key is missing.
     */
    @SerializedName("verified")
    private Boolean verified;
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public Boolean isVerified() {
        return verified;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getSubdomain() {
        return subdomain;
    }
}
