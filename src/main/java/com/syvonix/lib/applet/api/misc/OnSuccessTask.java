/*
 * Runs the menu item's dispatch with the bitmap it was built with, passing the MenuIconCallback's
 * owner, info, object and both callbacks to MenuButtonListApi.dispatchMenuItemClick, as
 * OnErrorTask does with null.
 */
package com.syvonix.lib.applet.api.misc;

import android.graphics.Bitmap;

// The menu item's tap goes on with the icon loaded
class OnSuccessTask implements Runnable {

    private final MenuIconCallback iconCallback;
    private final Bitmap icon;

    OnSuccessTask(MenuIconCallback iconCallback, Bitmap icon) {
        this.iconCallback = iconCallback;
        this.icon = icon;
    }

    @Override
    public void run() {
        MenuButtonListApi.dispatchMenuItemClick(iconCallback.owner, iconCallback.info, iconCallback.object, icon,
                iconCallback.callback, iconCallback.menuCallback);
    }
}
