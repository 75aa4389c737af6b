/*
 * Holds one chat user's profile: app credentials, contact details, device identifiers, versions,
 * the last message with its time, the page being browsed, and an integer flag. The single
 * constructor sets every value. After that, only the time stamp, the flag, the last message and
 * the browse URL can change.
 */
package com.app.buyhatke.chat.model;

/**
 * The chat user's profile, stored under users/<appId>/profile.
 */
public class User {

    private String appId;
    private String appAuth;
    private String email;
    private String last_msg;
    private String timeStamp;
    private String userName;
    private String imei;
    private String androidId;
    private String advertisingId;
    private String sdkVersion;
    private String appVersion;
    private String browseUrl;
    private String deviceName;
    private String userNumber;
    /**
     * flag is the only field that is not a string.
     */
    private int flag;

    /**
     * Takes fifteen positional arguments, fourteen of them strings. Passing two strings in the
     * wrong order still compiles, so callers must follow this order exactly.
     */
    public User(String appId, String appAuth, String email, String last_msg, String timeStamp, String userName,
                String imei, String androidId, String advertisingId, String sdkVersion, String appVersion,
                String browseUrl, String deviceName, String userNumber, int flag) {
        this.appId = appId;
        this.appAuth = appAuth;
        this.email = email;
        this.last_msg = last_msg;
        this.timeStamp = timeStamp;
        this.userName = userName;
        this.imei = imei;
        this.androidId = androidId;
        this.advertisingId = advertisingId;
        this.sdkVersion = sdkVersion;
        this.appVersion = appVersion;
        this.browseUrl = browseUrl;
        this.deviceName = deviceName;
        this.userNumber = userNumber;
        this.flag = flag;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppAuth() {
        return appAuth;
    }

    public String getEmail() {
        return email;
    }

    public String getLast_msg() {
        return last_msg;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUserName() {
        return userName;
    }

    public String getImei() {
        return imei;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBrowseUrl() {
        return browseUrl;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public int getFlag() {
        return flag;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setLast_msg(String last_msg) {
        this.last_msg = last_msg;
    }

    public void setBrowseUrl(String browseUrl) {
        this.browseUrl = browseUrl;
    }
}
