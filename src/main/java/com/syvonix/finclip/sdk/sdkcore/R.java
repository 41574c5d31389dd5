package com.syvonix.finclip.sdk.sdkcore;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131886174;

        private string() {
        }
    }
}
