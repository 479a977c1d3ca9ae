/*
 * Gson model of the token answer, read only through getters. Its three strings are taken by the
 * login code and written into preferences.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth-style answer of account/login. expires_in is the absolute expiry in epoch seconds, as a
 * String that parses as a long.
 */
public class TokenResponse {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * A String, so callers must parse it. LoginActivity and AppTest both use Long.parseLong, which
     * throws on a missing value.
     */
    @SerializedName("expires_in")
    private String expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }
}
