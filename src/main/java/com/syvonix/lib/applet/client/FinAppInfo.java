package com.syvonix.lib.applet.client;

import com.google.gson.JsonObject;
import com.syvonix.lib.applet.model.DebugInfo;
import com.syvonix.lib.applet.rest.model.Package;
import com.syvonix.lib.applet.sdk.api.request.IFinAppletRequest;
import com.syvonix.lib.applet.rest.model.WechatLoginInfo;

import java.util.List;
import java.util.Map;

/**
 * The applet an activity runs: who it is, which version, and how it was started.
 */
public class FinAppInfo {

    private String appId;
    private String appType;
    private String appTitle;
    private String appAvatar;
    private String appVersion;
    /** The checksums of the applet's package archive. */
    private String md5;
    private String ftpkgSha256;
    /** Where the applet's package archive is on the device. */
    private String appPath;
    /** The package comes with the host app, as its asset "<appId>.zip". */
    private boolean isLocalAssetsApplet;
    /** The applet's sub-packages, where it loads in sub-packages; else null. */
    private List<Package> packages;
    /** The published version's number in the store. */
    private Integer sequence;
    private boolean isGrayVersion;
    /** The organisation the applet belongs to. */
    private String groupId;
    /** Where the applet was opened from. */
    private int from;
    /** The version of the framework the applet runs on. */
    private String frameworkVersion;
    private String userId;
    /** The applet's encrypted info for the host app, as the store hands it. */
    private String cryptInfo;
    private WechatLoginInfo wechatLoginInfo;
    private boolean isOfflineWeb;
    private boolean isOfflineApplet;
    private String appJson;
    private boolean isGame;
    private StartParams startParams;
    private String requestType;
    private boolean isForceUpdate;
    /** The applet that opened this one, while the user can go back to it. */
    private String fromAppId;
    private Map<String, Object> extraData;
    private DebugInfo debugInfo;
    private FinStoreConfig finStoreConfig = new FinStoreConfig();
    /** Null when the applet does not say. */
    private Boolean disableTbs;
    /** When the host app asked to open the applet, and when this start of it began (epoch ms). */
    private long launchTime;
    private long startTime;
    /** Its launch is recorded once the run before it has closed. */
    private transient boolean pendingRecordAppletLaunch;

    public FinAppInfo() {
    }

    public FinAppInfo(String appId, String appType, String appTitle, StartParams startParams) {
        this.appId = appId;
        this.appType = appType;
        this.appTitle = appTitle;
        this.startParams = startParams;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    public Map<String, Object> getExtraData() {
        return extraData;
    }

    public void setExtraData(Map<String, Object> extraData) {
        this.extraData = extraData;
    }

    public DebugInfo getDebugInfo() {
        return debugInfo;
    }

    public void setDebugInfo(DebugInfo debugInfo) {
        this.debugInfo = debugInfo;
    }

    public FinStoreConfig getFinStoreConfig() {
        return finStoreConfig;
    }

    public void setFinStoreConfig(FinStoreConfig finStoreConfig) {
        this.finStoreConfig = finStoreConfig;
    }

    public String getAppType() {
        return appType;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppAvatar() {
        return appAvatar;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFtpkgSha256() {
        return ftpkgSha256;
    }

    public void setFtpkgSha256(String ftpkgSha256) {
        this.ftpkgSha256 = ftpkgSha256;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public boolean isLocalAssetsApplet() {
        return isLocalAssetsApplet;
    }

    public void setLocalAssetsApplet(boolean localAssetsApplet) {
        isLocalAssetsApplet = localAssetsApplet;
    }

    public List<Package> getPackages() {
        return packages;
    }

    public void setPackages(List<Package> packages) {
        this.packages = packages;
    }

    public Integer getSequence() {
        return sequence;
    }

    public boolean isGrayVersion() {
        return isGrayVersion;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getFrom() {
        return from;
    }

    /** Whether the store's info on the applet has come in (its version). */
    public boolean hasAppletBasicInfo() {
        return appVersion != null && !appVersion.isEmpty();
    }

    public String getFrameworkVersion() {
        return frameworkVersion;
    }

    public void setFrameworkVersion(String frameworkVersion) {
        this.frameworkVersion = frameworkVersion;
    }

    public String getUserId() {
        return userId;
    }

    public String getCryptInfo() {
        return cryptInfo;
    }

    public WechatLoginInfo getWechatLoginInfo() {
        return wechatLoginInfo;
    }

    public boolean isOfflineWeb() {
        return isOfflineWeb;
    }

    public boolean isOfflineApplet() {
        return isOfflineApplet;
    }

    public void setOfflineApplet(boolean offlineApplet) {
        isOfflineApplet = offlineApplet;
    }

    /** The applet package's app.json, once the package is read. */
    public String getAppJson() {
        return appJson;
    }

    public void setAppJson(String appJson) {
        this.appJson = appJson;
    }

    public boolean isGame() {
        return isGame;
    }

    public StartParams getStartParams() {
        return startParams;
    }

    public void setStartParams(StartParams startParams) {
        this.startParams = startParams;
    }

    public String getFromAppId() {
        return fromAppId;
    }

    public void setFromAppId(String fromAppId) {
        this.fromAppId = fromAppId;
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public void setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** The applet's info came from the host app's local interface, not from a store. */
    public boolean isLocalInterfaceApplet() {
        return IFinAppletRequest.Type.LOCAL_INTERFACE.name().equals(requestType);
    }

    public boolean getPendingRecordAppletLaunch() {
        return pendingRecordAppletLaunch;
    }

    public void setPendingRecordAppletLaunch(boolean pendingRecordAppletLaunch) {
        this.pendingRecordAppletLaunch = pendingRecordAppletLaunch;
    }

    /**
     * Where the applet opens: its page, that page's query, the scene and who sent the user there.
     */
    public static class StartParams {

        public String pageURL;
        public String launchParams;
        public String scene;
        public JsonObject referrerInfo;

        public StartParams(String pageURL, String launchParams, String scene, JsonObject referrerInfo) {
            this.pageURL = pageURL;
            this.launchParams = launchParams;
            this.scene = scene;
            this.referrerInfo = referrerInfo;
        }
    }

    public Boolean isDisableTbs() {
        return disableTbs;
    }

    public void setDisableTbs(Boolean disableTbs) {
        this.disableTbs = disableTbs;
    }
}
