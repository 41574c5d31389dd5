package com.syvonix.lib.applet.config;

import java.util.List;

/**
 * An applet's own configuration (its app config file): its pages, the first of them the root.
 */
public class AppConfig {

    private final String appId;
    private final List<String> pages;
    private final String entryPagePath;

    public AppConfig(String appId, List<String> pages, String entryPagePath) {
        this.appId = appId;
        this.pages = pages;
        this.entryPagePath = entryPagePath;
    }

    public String getAppId() {
        return appId;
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
}
