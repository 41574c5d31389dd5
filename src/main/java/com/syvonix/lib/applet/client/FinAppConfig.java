package com.syvonix.lib.applet.client;

/**
 * How the host app sets up the SDK.
 */
public class FinAppConfig {

    private String userId;
    private String channel;
    private String phone;
    private String memberUserId;
    private String appletText;
    private AppletDebugMode appletDebugMode = AppletDebugMode.appletDebugModeUndefined;
    private boolean ignoreWebviewCertAuth;
    private int authDescStrategy;
    private boolean isAppletAutoAuthorize;
    private boolean disableTbs;
    private UIConfig uiConfig = new UIConfig();
    private java.util.Map<String, String> nativeViewClassNames;
    /** The host app's IScopeStatusChangeHandler class, made when an applet's scope changes; null: none. */
    private String scopeStatusChangeHandlerClass;
    private int pageCountLimit;
    private String appletXComponentHandlerClass;

    /** 2: a scope is asked for only where the applet describes why it needs it. */
    public int getAuthDescStrategy() {
        return authDescStrategy;
    }

    public void setAuthDescStrategy(int authDescStrategy) {
        this.authDescStrategy = authDescStrategy;
    }

    /** Every scope an applet asks for is allowed without asking the user. */
    public boolean isAppletAutoAuthorize() {
        return isAppletAutoAuthorize;
    }

    public void setAppletAutoAuthorize(boolean appletAutoAuthorize) {
        isAppletAutoAuthorize = appletAutoAuthorize;
    }

    /** The classes of the native views the host app supplies, by view type ("camera", "live-player", "live-pusher", ...). */
    public java.util.Map<String, String> getNativeViewClassNames() {
        return nativeViewClassNames;
    }

    public void setNativeViewClassNames(java.util.Map<String, String> nativeViewClassNames) {
        this.nativeViewClassNames = nativeViewClassNames;
    }

    /** How many pages an applet's page stack may hold; 0 sets no limit. */
    public String getScopeStatusChangeHandlerClass() {
        return scopeStatusChangeHandlerClass;
    }

    public void setScopeStatusChangeHandlerClass(String scopeStatusChangeHandlerClass) {
        this.scopeStatusChangeHandlerClass = scopeStatusChangeHandlerClass;
    }

    public int getPageCountLimit() {
        return pageCountLimit;
    }

    public void setPageCountLimit(int pageCountLimit) {
        this.pageCountLimit = pageCountLimit;
    }

    /** The class (an AppletXComponentHandler) that makes the views of the applets' xcomponents. */
    public String getAppletXComponentHandlerClass() {
        return appletXComponentHandlerClass;
    }

    public void setAppletXComponentHandlerClass(String appletXComponentHandlerClass) {
        this.appletXComponentHandlerClass = appletXComponentHandlerClass;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The user's channel, phone and member id, as the host app updates them with its user. */
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMemberUserId() {
        return memberUserId;
    }

    public void setMemberUserId(String memberUserId) {
        this.memberUserId = memberUserId;
    }

    /** What the host calls a mini-program in its messages; null keeps the SDK's word. */
    public String getAppletText() {
        return appletText;
    }

    public void setAppletText(String appletText) {
        this.appletText = appletText;
    }

    public AppletDebugMode getAppletDebugMode() {
        return appletDebugMode;
    }

    public void setAppletDebugMode(AppletDebugMode appletDebugMode) {
        this.appletDebugMode = appletDebugMode;
    }

    /** Whether the applet's connections accept any server certificate. */
    public boolean isIgnoreWebviewCertAuth() {
        return ignoreWebviewCertAuth;
    }

    public void setIgnoreWebviewCertAuth(boolean ignoreWebviewCertAuth) {
        this.ignoreWebviewCertAuth = ignoreWebviewCertAuth;
    }

    /** The applets' web views use the system WebView even where the X5 core is there. */
    public boolean isDisableTbs() {
        return disableTbs;
    }

    public void setDisableTbs(boolean disableTbs) {
        this.disableTbs = disableTbs;
    }

    /** Applet debugging is on, so web contents can be debugged. */
    public boolean isDebugMode() {
        return appletDebugMode == AppletDebugMode.appletDebugModeEnable;
    }

    public enum AppletDebugMode {
        appletDebugModeUndefined,
        appletDebugModeEnable,
        appletDebugModeForbidden,
        appletDebugModeForbiddenRelease
    }

    /** Whether the applet's window floats over the host app (UIConfig.floatWindowConfig). */
    public boolean isFloatMode() {
        return uiConfig != null && uiConfig.floatWindowConfig != null && uiConfig.floatWindowConfig.floatMode;
    }

    public UIConfig getUiConfig() {
        return uiConfig;
    }

    public void setUiConfig(UIConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    /** How the applet's screens look. */
    public static class UIConfig {

        private boolean hideLandscapeStatusBar;
        private int themeStyle;
        private int commonUISupportOrientation = -3;

        /** 0 light, 1 dark, 2 following the system (ThemeModeUtil). */
        public int getThemeStyle() {
            return themeStyle;
        }

        public void setThemeStyle(int themeStyle) {
            this.themeStyle = themeStyle;
        }

        /** The requested orientation of the SDK's own screens (ActivityInfo's SCREEN_ORIENTATION_*); -3 leaves them as they are. */
        public int getCommonUISupportOrientation() {
            return commonUISupportOrientation;
        }

        public void setCommonUISupportOrientation(int commonUISupportOrientation) {
            this.commonUISupportOrientation = commonUISupportOrientation;
        }

        /** Whether the status bar is hidden in landscape. */
        public boolean isHideLandscapeStatusBar() {
            return hideLandscapeStatusBar;
        }

        public void setHideLandscapeStatusBar(boolean hideLandscapeStatusBar) {
            this.hideLandscapeStatusBar = hideLandscapeStatusBar;
        }

        private boolean hideTransitionCloseButton;

        /** Whether the close button is hidden while the applet opens. */
        public boolean isHideTransitionCloseButton() {
            return hideTransitionCloseButton;
        }

        public void setHideTransitionCloseButton(boolean hideTransitionCloseButton) {
            this.hideTransitionCloseButton = hideTransitionCloseButton;
        }

        /** The applet's window floats over the host app, placed and sized by it; null: full screen. */
        public FloatWindowConfig floatWindowConfig;

        public static class FloatWindowConfig {
            public boolean floatMode;
            public int x;
            public int y;
            public int width;
            public int height;
        }

        private AuthViewConfig authViewConfig;

        /** How the SDK's authorisation dialogs look; null keeps their defaults. */
        public AuthViewConfig getAuthViewConfig() {
            return authViewConfig;
        }

        public void setAuthViewConfig(AuthViewConfig authViewConfig) {
            this.authViewConfig = authViewConfig;
        }

        /** Text sizes (sp) and colours of an authorisation dialog, in the light and the dark theme. */
        public static class AuthViewConfig {
            public float appletNameTextSize = 17;
            public float authorizeTitleTextSize = 15;
            public float agreementTitleTextSize = 14;
            public int appletNameLightColor = 0xFF222222;
            public int appletNameDarkColor = 0xFFF2F2F2;
            public int authorizeTitleLightColor = 0xFF555555;
            public int authorizeTitleDarkColor = 0xFFB8B8B8;
            public AuthButtonConfig allowButtonLightConfig = new AuthButtonConfig(0xFF2E7D32, 0xFF1B5E20, 0xFFFFFFFF, 0xFFE0E0E0);
            public AuthButtonConfig allowButtonDarkConfig = new AuthButtonConfig(0xFF388E3C, 0xFF2E7D32, 0xFFFFFFFF, 0xFFCCCCCC);
            public AuthButtonConfig rejectButtonLightConfig = new AuthButtonConfig(0xFFF2F2F2, 0xFFDDDDDD, 0xFF2E7D32, 0xFF1B5E20);
            public AuthButtonConfig rejectButtonDarkConfig = new AuthButtonConfig(0xFF333333, 0xFF262626, 0xFF81C784, 0xFFA5D6A7);

            /** A button's corner radius (dp), backgrounds, borders and text, normal and pressed. */
            public static class AuthButtonConfig {
                public float cornerRadius = 4;
                public int normalBackgroundColor;
                public int pressedBackgroundColor;
                public int normalBorderColor;
                public int pressedBorderColor;
                public int normalTextColor;
                public int pressedTextColor;

                public AuthButtonConfig(int normalBackgroundColor, int pressedBackgroundColor, int normalTextColor, int pressedTextColor) {
                    this.normalBackgroundColor = normalBackgroundColor;
                    this.pressedBackgroundColor = pressedBackgroundColor;
                    this.normalBorderColor = normalBackgroundColor;
                    this.pressedBorderColor = pressedBackgroundColor;
                    this.normalTextColor = normalTextColor;
                    this.pressedTextColor = pressedTextColor;
                }
            }
        }
    }
}
