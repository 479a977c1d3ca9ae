/*
 * Gson fills the fields from the JSON keys id, text and extra. App code never sets them and only
 * reads them through the getters.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

/**
 * Question as returned by questions/byid.
 */
public class Question {
    /**
     * A reply without an id key leaves the default 0.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("text")
    private String text;
    @SerializedName("extra")
    private String extra;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getExtra() {
        return extra;
    }
}
