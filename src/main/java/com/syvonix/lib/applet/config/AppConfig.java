package com.syvonix.lib.applet.config;

import android.content.Context;

import com.syvonix.lib.applet.appletdir.AppletTempDirProvider;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.main.FinAppEnv;
import com.syvonix.lib.applet.main.FinContext;
import com.syvonix.lib.applet.utils.StorageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * An applet's own configuration (its app config file): its pages, the first of them the root.
 */
public class AppConfig {

    private final String appId;
    private final List<String> pages;
    private final String entryPagePath;
    private boolean darkMode;
    private JSONObject tabBar;

    public AppConfig(String appId, List<String> pages, String entryPagePath) {
        this.appId = appId;
        this.pages = pages;
        this.entryPagePath = entryPagePath;
    }

    public String getAppId() {
        return appId;
    }

    /** Whether the applet follows the system's dark mode ("darkmode" in its app config). */
    public boolean getDarkMode() {
        return darkMode;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    /** The app config's "tabBar": its colours, "custom" and the "list" of its tab pages; null where it has none. */
    public JSONObject getTabBar() {
        return tabBar;
    }

    public void setTabBar(JSONObject tabBar) {
        this.tabBar = tabBar;
    }

    /** Where the page at [path] ("pages/index/index.html?x=1") stands in the tab bar's list; -1 for a page not in it. */
    public int getTabBarIndex(String path) {
        JSONArray list = tabBar == null ? null : tabBar.optJSONArray("list");
        String page = path.split("\\?")[0].replaceFirst("^/", "").replaceFirst("\\.html$", "");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && page.equals(item.optString("pagePath").replaceFirst("^/", "").replaceFirst("\\.html$", ""))) {
                return i;
            }
        }
        return -1;
    }

    public List<String> getPages() {
        return pages;
    }

    /** The entry page, else the first page, as "pages/index/index.html". */
    public String getRootPath() {
        String path = entryPagePath != null && !entryPagePath.isEmpty() ? entryPagePath
                : pages == null || pages.isEmpty() ? "" : pages.get(0);
        return path.isEmpty() || path.endsWith(".html") ? path : path + ".html";
    }

    /** Told once the config is read from the applet's package. */
    public interface OnInitializeCallback {
        void onInitialize(AppConfig config);
    }

    /** A config is made from the package it reads, so the callback runs at once. */
    public void addOnInitializeCallback(OnInitializeCallback callback) {
        callback.onInitialize(this);
    }

    /** [path] in the applet's package, in the folder its store unpacked it to; "" where the applet is not running. */
    public File getMiniAppSourcePendingFile(Context context, String path) {
        FinContext finContext = FinAppEnv.INSTANCE.getFinContext(appId);
        if (finContext == null) {
            return new File("");
        }
        FinAppInfo info = finContext.getFinAppInfo();
        return new File(StorageUtil.getMiniAppSourceDir(context, info.getFinStoreConfig().getStoreName(),
                info.getFrameworkVersion(), appId), path);
    }

    /** A path the applet gives as a file on the device: a finfile:// path names one of its temporary files. */
    public String getLocalFileAbsolutePath(Context context, String path) {
        if (path.startsWith("finfile://")) {
            return AppletTempDirProvider.createByAppConfig(context, this)
                    .getFileCompat(path.substring("finfile://".length())).getAbsolutePath();
        }
        return path;
    }
}
