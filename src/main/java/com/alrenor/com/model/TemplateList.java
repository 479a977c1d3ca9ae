/*
 * Groups templates under a version number, read from the JSON keys Version and Templates.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TemplateList {
    @SerializedName("Version")
    private int version = 0;
    @SerializedName("Templates")
    private ArrayList<Template> templates;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ArrayList<Template> getTemplates() {
        return templates;
    }

    /**
     * Gson uses this no-argument constructor, so when a key is absent the list stays empty and the
     * version stays 0.
     */
    public TemplateList() {
        templates = new ArrayList<>();
    }
}
