/*
 * Serializable holder for one published app version: where to download it, the text describing the
 * update, and its numeric code and display name. Every field starts null and is filled only
 * through the setters.
 */
package com.calbelio.app.update.version_update.entity;

import java.io.Serializable;

/**
 * 版本信息实体类
 */

public class VersionInfo implements Serializable{
    private String downloadUrl;
    private String updateMessage;
    /**
     * Boxed Integer, so an unset code stays null rather than zero; unboxing it for a comparison
     * while it is null throws.
     */
    private Integer versionCode;
    private String versionName;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
