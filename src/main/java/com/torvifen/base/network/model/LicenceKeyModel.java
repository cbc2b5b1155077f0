/*
 * Holds the five path values of a licence check request, all set together by the constructor.
 * Afterwards only userId and versionName can be changed; language, Android version and build ID
 * are read-only.
 */
package com.torvifen.base.network.model;

public class LicenceKeyModel {

    private String userId;
    private String versionName;
    private String systemLanguage;
    private String androidVersion;
    private String uniqueBuildId;

    /**
     * Arguments follow the same order as the path segments of the validity-check request in
     * ApiService.
     */
    public LicenceKeyModel(String userId, String versionName, String systemLanguage, String androidVersion, String uniqueBuildId) {
        this.userId = userId;
        this.versionName = versionName;
        this.systemLanguage = systemLanguage;
        this.androidVersion = androidVersion;
        this.uniqueBuildId = uniqueBuildId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getSystemLanguage() {
        return systemLanguage;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getUniqueBuildId() {
        return uniqueBuildId;
    }
}
