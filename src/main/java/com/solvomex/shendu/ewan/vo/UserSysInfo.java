/*
 * Bean of device, app and launch values, all strings except the byte abServerMode, which stays 0
 * until set. Its aid and resVer properties match keys that BridgeTest reads from the game's
 * sysInfo answer, where aid equals the app id chosen on the welcome screen ("YOUR_APP_ID_LAND" for
 * the landscape preset) and resVer is "1".
 */
package com.solvomex.shendu.ewan.vo;

/** Device and system info of the user. */
public class UserSysInfo {
    private String deviceModel;
    private String deviceId;
    private String networkType;
    private String macAddress;
    private String appVersionCode;
    private String appVersionName;
    /**
     * The two OS fields differ in the case of their first letter, so their accessors are
     * getoSVersionName and getOSVersionCode; bean tools derive property names from these
     * accessors, so renaming a field or an accessor changes the key it is read or written under.
     */
    private String oSVersionName;
    private String OSVersionCode;
    private String resolution;
    private String language;
    /**
     * Holds the app id from the launch settings, the same value that getAppInfo answers as appId.
     */
    private String aid;
    private String resVer;
    private String sdkUUID;
    private byte abServerMode;

    public UserSysInfo() {
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getoSVersionName() {
        return oSVersionName;
    }

    public void setoSVersionName(String oSVersionName) {
        this.oSVersionName = oSVersionName;
    }

    public String getOSVersionCode() {
        return OSVersionCode;
    }

    public void setOSVersionCode(String OSVersionCode) {
        this.OSVersionCode = OSVersionCode;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getResVer() {
        return resVer;
    }

    public void setResVer(String resVer) {
        this.resVer = resVer;
    }

    public String getSdkUUID() {
        return sdkUUID;
    }

    public void setSdkUUID(String sdkUUID) {
        this.sdkUUID = sdkUUID;
    }

    public byte getAbServerMode() {
        return abServerMode;
    }

    public void setAbServerMode(byte abServerMode) {
        this.abServerMode = abServerMode;
    }
}
