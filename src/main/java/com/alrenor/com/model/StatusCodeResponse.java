/*
 * A reply whose JSON status is a number; a missing key reads as 0.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

public class StatusCodeResponse {
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
