/*
 * CapacitorWebView subclass that builds and owns its own Capacitor Bridge. loadBridge creates a
 * Bridge.Builder from the given CapConfig and the plugins list, adds any plugins PluginManager
 * loads from assets, builds the bridge and records H0's result in bridgeReady. Window attach and
 * detach are then forwarded to that bridge. loadBridge, or attachBridge, must run before the view
 * is attached to a window, because the lifecycle overrides use bridge without a null check.
 */
package com.example.nanaclientflutter.nanaclientflutter;

import android.content.Context;
import android.util.AttributeSet;

import com.getcapacitor.Bridge;
import com.getcapacitor.CapConfig;
import com.getcapacitor.CapacitorWebView;
import com.getcapacitor.Logger;
import com.getcapacitor.PluginLoadException;
import com.getcapacitor.PluginManager;

import java.util.ArrayList;
import java.util.List;

public class MiniAppWebView extends CapacitorWebView {

    public CapConfig bridgeFragment;
    public Bridge.Builder builder;
    public Bridge bridge;

    /**
     * Starts true and is overwritten with the bridge's H0 result once loadBridge runs.
     */
    public boolean bridgeReady = true;
    /**
     * Extra plugin classes, empty unless filled from outside; passed to the builder's b both
     * before and after the asset-loaded plugins.
     */
    public List plugins = new ArrayList();

        public MiniAppWebView(Context context) {
            super(context, null);
        }

        public MiniAppWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

    /**
     * Calling either method again builds a fresh Bridge that replaces the bridge and builder
     * fields.
     */
    public void attachBridge(CapConfig bridgeFragment)  {
        loadBridge(bridgeFragment);
    }


    public void loadBridge(CapConfig bridgeFragment)   {
        Logger.a("Loading Bridge with BridgeFragment");
        this.bridgeFragment = bridgeFragment;

        builder = new Bridge.Builder(getContext()).b(plugins).e(bridgeFragment);

        PluginManager pluginLoader = new PluginManager(getContext().getAssets());
        try {
            builder.b(pluginLoader.a());
        } catch (PluginLoadException ex) {
            Logger.e("Error loading plugins.", ex);
        }

        this.bridge = builder.b(plugins).g(this).c();

        this.bridge.N();

        this.bridgeReady = this.bridge.H0();
    }

    @Override
    public void onAttachedToWindow() {
            super.onAttachedToWindow();
            bridge.l0();
            bridge.k0();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bridge.e0();
    }
}
