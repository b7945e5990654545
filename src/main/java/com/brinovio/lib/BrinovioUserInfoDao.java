/*
 * Plain holder of nine strings about the device, the app and the key, each with a getter and a
 * setter that do no checks, so any of them may be null. The class does no formatting or validation
 * of its own, so the values arrive exactly as the caller set them.
 */
package com.brinovio.lib;

/**
 * Device and app details sent to the licence server with the app key.
 */
class BrinovioUserInfoDao {

    private String uniqueIdentifier;

    private String deviceModel;

    private String deviceName;

    private String systemVersion;

    private String systemSdkVersion;

    private String appName;

    private String appVersion;

    private String sdkVersion;

    /**
     * Carries the app key text. A test expects this value in the verification request body under
     * the key "license".
     */
    private String license;

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getSystemSdkVersion() {
        return systemSdkVersion;
    }

    public void setSystemSdkVersion(String systemSdkVersion) {
        this.systemSdkVersion = systemSdkVersion;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }
}
