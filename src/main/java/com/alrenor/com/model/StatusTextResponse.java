/*
 * A reply whose JSON status is text; a missing key leaves it null.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

public class StatusTextResponse {
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
