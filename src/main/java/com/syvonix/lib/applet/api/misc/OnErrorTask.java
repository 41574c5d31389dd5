package com.syvonix.lib.applet.api.misc;

// With no icon, the menu item's tap goes on without a bitmap, as for a network icon
class OnErrorTask implements Runnable {

    private final MenuIconCallback iconCallback;

    OnErrorTask(MenuIconCallback iconCallback) {
        this.iconCallback = iconCallback;
    }

    @Override
    public void run() {
        MenuButtonListApi.dispatchMenuItemClick(iconCallback.owner, iconCallback.info, iconCallback.object, null,
                iconCallback.callback, iconCallback.menuCallback);
    }
}
