/*
 * Holds the reply to an update check, which Gson fills from JSON and UpdateChecker passes to its
 * listener. It implements Serializable, so Java serialization can carry it.
 */
package com.alrenor.com.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppUpdateInfo implements Serializable {
    @SerializedName("fileUrl")
    private String fileUrl;
    @SerializedName("forceUpdate")
    private Boolean forceUpdate;
    @SerializedName("playStoreRemoved")
    private Boolean playStoreRemoved;
    @SerializedName("redirectToInstallWebPage")
    private Boolean redirectToInstallWebPage;
    @SerializedName("appInstallWebPage")
    private String appInstallWebPage;

    public String getAppInstallWebPage() {
        return appInstallWebPage;
    }

    public Boolean getRedirectToInstallWebPage() {
        return redirectToInstallWebPage;
    }

    public Boolean getPlayStoreRemoved() {
        return playStoreRemoved;
    }

    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
