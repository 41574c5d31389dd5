package com.syvonix.finclip.sdk.plugin.finclipsdk;

public final class R {
    private R() {
    }
}
