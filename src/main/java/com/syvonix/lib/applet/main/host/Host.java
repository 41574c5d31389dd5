package com.syvonix.lib.applet.main.host;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.FragmentActivity;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.ipc.FinAppProcess;
import com.syvonix.lib.applet.main.FinAppEnv;
import com.syvonix.lib.applet.main.FinContext;
import com.syvonix.lib.applet.model.Error;
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback;
import com.syvonix.lib.applet.modules.common.EventRecordersKt;
import com.syvonix.lib.applet.modules.common.GsonKt;
import com.syvonix.lib.applet.modules.log.FLog;
import com.syvonix.lib.applet.page.BasePage;
import com.syvonix.lib.applet.report.ReportApi;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Runs one applet in an activity: what its APIs reach of it. The page stack and the service's JS
 * engine are not part of this host: a subclass that holds them answers the web and service calls.
 */
public abstract class Host extends HostBase {

    private static final String TAG = "Host";

    private boolean useCache;
    private final boolean isRestart;
    private final List<String> pages;
    private AppConfig appConfig;
    private AppContext appContext;
    private AppletManager appletManager;
    private HostContainerView view;

    /**
     * A component host hands its cache and restart flags and its pages where an activity's host
     * hands its task and process flags and its API white list.
     */
    public Host(FragmentActivity activity, FinAppInfo finAppInfo, boolean isSingleTask, boolean isOfflineEnabled,
                List<String> registeredApiNameList, List<String> registeredWebApiNameList,
                List<String> extraApiNameList, Error error) {
        super(activity, finAppInfo, isSingleTask, isOfflineEnabled, registeredApiNameList, registeredWebApiNameList,
                extraApiNameList, error);
        this.useCache = isSingleTask;
        this.isRestart = isOfflineEnabled;
        this.pages = extraApiNameList;
        FinAppEnv.putFinContext(finAppInfo.getAppId(), new FinContext(this));
    }

    /** Where a back press the page does not take goes. */
    public OnBackPressedDispatcher getBackPressDelegate() {
        return getActivity().getOnBackPressedDispatcher();
    }

    public synchronized AppContext getAppContext() {
        if (appContext == null) {
            appContext = new AppContext(this);
        }
        return appContext;
    }

    public synchronized AppletManager getAppletManager() {
        if (appletManager == null) {
            appletManager = new AppletManager(this);
        }
        return appletManager;
    }

    /** The view the applet shows in; a component host's parent holds it. */
    public synchronized HostContainerView getView() {
        if (view == null) {
            view = new HostContainerView(getActivity(), this);
        }
        return view;
    }

    /** The applet as it runs now. */
    public FinAppInfo currentAppInfo() {
        return getFinAppInfo();
    }

    public boolean getUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isRestart() {
        return isRestart;
    }

    public List<String> getPages() {
        return pages;
    }

    /** The applet's app config once its package is loaded; null before. */
    @Override
    public AppConfig getAppConfigOrNull() {
        return appConfig;
    }

    @Override
    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    /** The config the applet side was set up with, else the host app's. */
    @Override
    public FinAppConfig getFinAppConfig() {
        if (FinAppEnv.isAppletProcess()) {
            return FinAppEnv.INSTANCE.getFinAppConfig();
        }
        FinAppConfig config = FinAppClient.getFinAppConfig();
        return config != null ? config : new FinAppConfig();
    }

    /** The classes of the native views the host app supplies, by view type; null where it names none. */
    public java.util.Map<String, String> getNativeViewClassNames() {
        return getFinAppConfig().getNativeViewClassNames();
    }

    /**
     * Closes the applet; true while the close is still under way (its close handler tells when it
     * ends).
     */
    public boolean closeApplet() {
        closeApplet(false);
        return !getAppletManager().getCloseHandler().isClosed();
    }

    /**
     * Closes the applet's screen (a component's run only: the screen is the host app's); with
     * [restart] it is opened again.
     */
    @Override
    public void closeApplet(boolean restart) {
        if (restart) {
            restartApplet(null, null, null);
            return;
        }
        onActivityFinishing();
        if (!isComponent()) {
            getActivity().finish();
        }
    }

    /**
     * Starts the applet again on the given page and query.
     */
    public abstract void restartApplet(String sessionId, String pagePath, String query);

    /** The applet's activity is going away: its run is over. */
    public void onActivityFinishing() {
        getAppletManager().getCloseHandler().onClosed();
    }

    /** The launch of an applet started while another run closed is recorded now. */
    public void recordAppletLaunch() {
        FinAppInfo info = getFinAppInfo();
        info.setPendingRecordAppletLaunch(false);
        FLog.d(TAG, "recordAppletLaunch " + getAppId());
        EventRecordersKt.getEventRecorder().recordAppletLaunch(getAppId(), info.getAppVersion(), info.getSequence(),
                info.isGrayVersion(), info.getFrameworkVersion(), info.getGroupId(),
                info.getFinStoreConfig().getApiServer(), System.currentTimeMillis(), info.getFrom(),
                ReportApi.ReportBehavior.DEFAULT);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sendToServiceJSBridge(String event, String params, Integer viewId) {
        sendToServiceJSBridge(event, params, viewId, null);
    }

    public void sendToServiceJSBridge(String event, String params) {
        sendToServiceJSBridge(event, params, null, null);
    }

    /**
     * Sends an event with its JSON params to the applet's service (its JS side); the view id names the page.
     */
    @Override
    public void sendToServiceJSBridge(String event, String params, Integer viewId, ValueCallback<String> valueCallback) {
        FLog.w(TAG, "no service runs " + event);
    }

    @Override
    public void notifyService(String event, String params) {
        sendToServiceJSBridge(event, params);
    }

    @Override
    public void requestFromService(String name, FinSimpleCallback<String> callback) {
        sendToServiceJSBridge(name, "{}", null, callback::onSuccess);
    }

    @Override
    public void evaluateInService(ValueCallback<String> callback) {
        FLog.w(TAG, "no service to evaluate in");
    }

    @Override
    public void sendToWebJSBridge(String event, String params, int viewId, ValueCallback<String> valueCallback) {
        FLog.w(TAG, "no page shows " + event);
    }

    @Override
    public void notifyWeb(String event, String params) {
        sendToWebJSBridge(event, params, 0, null);
    }

    @Override
    public void evaluateInWeb(ValueCallback<String> callback) {
        FLog.w(TAG, "no page to evaluate in");
    }

    @Override
    public void requestData(FinCallback<Object> callback) {
        callback.onError(-1, "no page holds data");
    }

    /** A snapshot of the host's view. */
    @Override
    public void capturePicture(boolean snapShotWholePage, Function1<? super Bitmap, Unit> onGet) {
        HostContainerView hostView = getView();
        if (hostView.getWidth() == 0 || hostView.getHeight() == 0) {
            onGet.invoke(null);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(hostView.getWidth(), hostView.getHeight(), Bitmap.Config.ARGB_8888);
        hostView.draw(new android.graphics.Canvas(bitmap));
        onGet.invoke(bitmap);
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void onAidlServerDied() {
        FLog.w(TAG, "host app's process died");
    }

    @Override
    public void onAppletReady() {
    }

    @Override
    public void killAppletProcess(FinAppProcess finAppProcess) {
        android.os.Process.killProcess(finAppProcess.getProcessId());
    }

    @Override
    public void moveTaskToFront() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        manager.moveTaskToFront(getActivity().getTaskId(), 0);
    }

    /** Runs the call where the process named is this one. */
    @Override
    public void runInAppletProcess(FinAppProcess finAppProcess, Function0<Unit> api) {
        if (finAppProcess.getProcessId() == android.os.Process.myPid()) {
            api.invoke();
        }
    }

    /**
     * The page on top of the applet's page stack, or null where the host shows no page.
     */
    public BasePage currentPage() {
        return null;
    }

    /** The applet's start info with another page and query; null for info that is not an applet's. */
    public static FinAppInfo modifyFinAppInfoPath(String finAppInfo, String pagePath, String query) {
        FinAppInfo info;
        try {
            info = GsonKt.getGSon().fromJson(finAppInfo, FinAppInfo.class);
        } catch (Exception e) {
            return null;
        }
        if (info == null) {
            return null;
        }
        FinAppInfo.StartParams params = info.getStartParams();
        String path = query == null || query.isEmpty() ? pagePath : pagePath + "?" + query;
        info.setStartParams(new FinAppInfo.StartParams(path,
                params == null ? null : params.launchParams, params == null ? null : params.scene,
                params == null ? null : params.referrerInfo));
        return info;
    }

    /** The view a host shows its applet in, found by its id. */
    @SuppressLint("ViewConstructor")
    public static class HostContainerView extends FrameLayout {

        private final Host host;

        public HostContainerView(Context context, Host host) {
            super(context);
            this.host = host;
            setId(R.id.hostContainer);
        }

        public Host getHost() {
            return host;
        }
    }
}
