package com.syvonix.lib.applet.main.host;

import android.webkit.ValueCallback;

import androidx.fragment.app.FragmentActivity;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.main.FinAppEnv;
import com.syvonix.lib.applet.main.FinContext;
import com.syvonix.lib.applet.model.Error;
import com.syvonix.lib.applet.page.BasePage;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs one applet in an activity: what its APIs reach of it.
 */
public abstract class Host {

    private final FragmentActivity activity;
    private volatile FinAppInfo finAppInfo;
    private final boolean isSingleTask;
    private final boolean isOfflineEnabled;
    private final List<String> registeredApiNameList;
    private final List<String> registeredWebApiNameList;
    private final List<String> extraApiNameList;
    private final Error error;
    private AppContext appContext;

    public Host(FragmentActivity activity, FinAppInfo finAppInfo, boolean isSingleTask, boolean isOfflineEnabled,
                List<String> registeredApiNameList, List<String> registeredWebApiNameList,
                List<String> extraApiNameList, Error error) {
        this.activity = activity;
        this.finAppInfo = finAppInfo;
        this.isSingleTask = isSingleTask;
        this.isOfflineEnabled = isOfflineEnabled;
        this.registeredApiNameList = registeredApiNameList;
        this.registeredWebApiNameList = registeredWebApiNameList;
        this.extraApiNameList = extraApiNameList;
        this.error = error;
        if (finAppInfo != null) {
            FinAppEnv.putFinContext(finAppInfo.getAppId(), new FinContext(this));
        }
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public FinAppInfo getFinAppInfo() {
        return finAppInfo;
    }

    public synchronized AppContext getAppContext() {
        if (appContext == null) {
            appContext = new AppContext(this);
        }
        return appContext;
    }

    /** The applet as it runs now. */
    public FinAppInfo currentAppInfo() {
        return finAppInfo;
    }

    public void setFinAppInfo(FinAppInfo finAppInfo) {
        this.finAppInfo = finAppInfo;
    }

    public String getAppId() {
        return finAppInfo.getAppId();
    }

    /** Whether the applet runs as a component inside another screen (ComponentHost, not in the build yet). */
    public boolean isComponent() {
        return false;
    }

    public boolean isSingleTask() {
        return isSingleTask;
    }

    public boolean isOfflineEnabled() {
        return isOfflineEnabled;
    }

    public abstract AppConfig getAppConfig();

    public abstract FinAppConfig getFinAppConfig();

    /** The classes of the native views the host app supplies, by view type; null where it names none. */
    public java.util.Map<String, String> getNativeViewClassNames() {
        return getFinAppConfig().getNativeViewClassNames();
    }

    /**
     * Runs the block with the host app's process once it is reached.
     */
    public abstract void invokeAidlServerApi(String name, Function1<? super FinAppAidlServer, Unit> block);

    /**
     * Closes the applet's screen; with [restart] it is opened again.
     */
    public abstract void closeApplet(boolean restart);

    public void closeApplet() {
        closeApplet(false);
    }

    /**
     * Starts the applet again on the given page and query.
     */
    public abstract void restartApplet(String sessionId, String pagePath, String query);

    /**
     * Sends an event with its JSON params to the applet's service (its JS side); the view id names the page.
     */
    public abstract void sendToServiceJSBridge(String event, String params, Integer viewId,
                                               ValueCallback<String> valueCallback);

    public void sendToServiceJSBridge(String event, String params, Integer viewId) {
        sendToServiceJSBridge(event, params, viewId, null);
    }

    public void sendToServiceJSBridge(String event, String params) {
        sendToServiceJSBridge(event, params, null, null);
    }

    /**
     * The page on top of the applet's page stack, or null where the host shows no page.
     */
    public BasePage currentPage() {
        return null;
    }
}
