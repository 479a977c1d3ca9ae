/*
 * Gson maps a JSON reply with a boolean "status" and a "message" text into this read-only holder.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    @SerializedName("status")
    private boolean status;
    @SerializedName("message")
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
