/*
 * A request body that Gson writes with the capitalised keys NewPassword and OldPassword; it has no
 * getters.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

public class PasswordChangeRequest {
    @SerializedName("NewPassword")
    private String newPassword;
    @SerializedName("OldPassword")
    private String oldPassword;

    /**
     * Takes the new password first, then the old one.
     */
    public PasswordChangeRequest(String newPassword, String oldPassword) {
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
    }
}
