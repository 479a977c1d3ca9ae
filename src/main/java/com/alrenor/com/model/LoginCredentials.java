/*
 * Holds a username, password and grant type, set once in the constructor and only read through
 * getters.
 */
package com.alrenor.com.model;

/**
 * Username, password and grant type handed to the login form fields.
 */
public class LoginCredentials {
    private String username;
    private String password;
    /**
     * Not checked; any value, null included, is kept as given.
     */
    private String grantType;

    public LoginCredentials(String username, String password, String grantType) {
        this.username = username;
        this.password = password;
        this.grantType = grantType;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getGrantType() {
        return grantType;
    }
}
