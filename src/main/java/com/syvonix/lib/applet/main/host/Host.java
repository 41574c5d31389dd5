package com.syvonix.lib.applet.main.host;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.FragmentActivity;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.AbsApi;
import com.syvonix.lib.applet.api.ApiResultsKt;
import com.syvonix.lib.applet.api.ApisManager;
import com.syvonix.lib.applet.api.canvas.CanvasApi;
import com.syvonix.lib.applet.api.crypto.CryptoApi;
import com.syvonix.lib.applet.api.dialog.KeyboardApi;
import com.syvonix.lib.applet.api.dialog.PageScrollApi;
import com.syvonix.lib.applet.api.dialog.TabBarApi;
import com.syvonix.lib.applet.api.dialog.WebViewUrlSyncApi;
import com.syvonix.lib.applet.api.dialog.c_2;
import com.syvonix.lib.applet.api.handlers.FavoriteApi;
import com.syvonix.lib.applet.api.misc.Base64ToTempFileApi;
import com.syvonix.lib.applet.api.misc.MenuButtonListApi;
import com.syvonix.lib.applet.api.misc.OperateWxDataApi;
import com.syvonix.lib.applet.api.performance.PerformanceApi;
import com.syvonix.lib.applet.api.restart.RestartApi;
import com.syvonix.lib.applet.api.storage.StorageModule;
import com.syvonix.lib.applet.api.task.BackgroundFetchModule;
import com.syvonix.lib.applet.api.task.DownloadModule;
import com.syvonix.lib.applet.api.task.TaskAbortApi;
import com.syvonix.lib.applet.api.udp.UdpApiHandler;
import com.syvonix.lib.applet.api.variables.GlobalVariablesApi;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.ipc.FinAppProcess;
import com.syvonix.lib.applet.jsbridge.JsEventListener;
import com.syvonix.lib.applet.main.AppletLoader;
import com.syvonix.lib.applet.main.FinAppEnv;
import com.syvonix.lib.applet.main.FinContext;
import com.syvonix.lib.applet.main.PageManager;
import com.syvonix.lib.applet.main.event.ApiEvent;
import com.syvonix.lib.applet.main.event.ApiEventFilter;
import com.syvonix.lib.applet.model.Error;
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback;
import com.syvonix.lib.applet.modules.common.EventRecordersKt;
import com.syvonix.lib.applet.modules.common.GsonKt;
import com.syvonix.lib.applet.modules.ext.BitmapKt;
import com.syvonix.lib.applet.modules.log.FLog;
import com.syvonix.lib.applet.modules.report.model.PageEventInfo;
import com.syvonix.lib.applet.page.BasePage;
import com.syvonix.lib.applet.page.PageChangeListener;
import com.syvonix.lib.applet.page.PageView;
import com.syvonix.lib.applet.report.ReportApi;
import com.syvonix.lib.applet.service.IJSEngine;
import com.syvonix.lib.applet.service.JSEngineView;
import com.syvonix.lib.applet.utils.orientation.OrientationProvider;
import com.syvonix.lib.applet.utils.orientation.PopupOrientationProvider;
import com.syvonix.lib.applet.widget.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Runs one applet in an activity: what its APIs reach of it, its service (the JS engine its
 * service calls go to), its page frame with the page stack ({@link PageManager}) and the loader of
 * its package ({@link AppletLoader}). It runs the pages' calls of the stack, the toast and the page itself.
 */
public abstract class Host extends HostBase implements JsEventListener {

    private static final String TAG = "Host";

    private boolean useCache;
    private final boolean isRestart;
    /** Whether the running applet was started again (a hot start) rather than started anew. */
    private boolean hotStart;
    private final List<String> pages;
    private AppConfig appConfig;
    private AppContext appContext;
    private AppletManager appletManager;
    private HostContainerView view;
    private RuntimeInfo runtimeInfo;
    private HostController controller;
    private Tracer tracer;
    private ApisManager apisManager;
    private JSEngineView jsEngineView;
    private FrameLayout page;
    private PageManager pageManager;
    private AppletLoader appletLoader;
    private ToastView toastView;
    /** API events that wait for the page stack's signal, with their callbacks. */
    private final List<Object[]> waitingApiEvents = new ArrayList<>();
    private final List<PageListener> pageListeners = new CopyOnWriteArrayList<>();

    /** Told when a page of the applet is shown ("show") or hidden ("hide"). */
    public interface PageListener {
        void onPageEvent(String name, PageView page);
    }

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

    /** What the applet runs with now. */
    public synchronized RuntimeInfo runtimeInfo() {
        if (runtimeInfo == null) {
            runtimeInfo = new RuntimeInfo(this);
        }
        return runtimeInfo;
    }

    public synchronized HostController controller() {
        if (controller == null) {
            controller = new HostController();
        }
        return controller;
    }

    /** The timed steps of the applet's launch. */
    public synchronized Tracer getTracer() {
        if (tracer == null) {
            tracer = new Tracer(this);
        }
        return tracer;
    }

    /** The APIs the applet's service and pages call, by event: the SDK's own modules from the start. */
    public synchronized ApisManager getApisManager() {
        if (apisManager == null) {
            apisManager = new ApisManager();
            DownloadModule downloadModule = new DownloadModule(this);
            for (AbsApi api : new AbsApi[]{new c_2(this), new KeyboardApi(this), new PageScrollApi(this), new TabBarApi(this),
                    new StorageModule(this), new Base64ToTempFileApi(this), new OperateWxDataApi(this),
                    new CryptoApi(this), new FavoriteApi(this), new RestartApi(this), new GlobalVariablesApi(this),
                    new CanvasApi(this), new PerformanceApi(this), new UdpApiHandler(this), downloadModule,
                    new BackgroundFetchModule(this), new TaskAbortApi(getActivity(), null, downloadModule, null),
                    new MenuButtonListApi(this), new com.syvonix.lib.applet.api.handlers.ReportApi(this),
                    new WebViewUrlSyncApi(this, this)}) {
                apisManager.add(api);
            }
        }
        return apisManager;
    }

    /** The SDK's toast over the applet (showToast, showLoading), made when first shown. */
    public synchronized ToastView getToastView() {
        if (toastView == null) {
            toastView = new ToastView(getActivity(), getAppConfigOrNull());
            getContainer().addView(toastView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return toastView;
    }

    /**
     * A page's call that the host runs itself ({@link WebViewUrlSyncApi}'s): a navigation of the page stack, the
     * toast and loading, the pages' orientation, else the current page's own (its navigation bar, pull-down refresh).
     */
    @Override
    public void dispatch(String event, String params, ICallback callback) {
        JSONObject param;
        try {
            param = new JSONObject(params);
        } catch (JSONException e) {
            callback.onFail(ApiResultsKt.apiFail(event, e.getMessage()));
            return;
        }
        switch (event) {
            case "switchTab":
            case "navigateTo":
            case "redirectTo":
            case "reLaunch":
            case "navigateBack":
                // a page's url ("/pages/a/b?x=1") is its file in the package ("pages/a/b.html?x=1")
                String url = param.optString("url").replaceFirst("^/", "");
                String path = event.equals("navigateBack") ? String.valueOf(param.optInt("delta", 1))
                        : url.isEmpty() ? null : url.replaceFirst("^([^?]*?)(\\.html)?(\\?|$)", "$1.html$3");
                invokeApi(new ApiEvent(event, path, true, false, null), handled -> {
                    if (handled) callback.onSuccess(null);
                    else callback.onFail(null);
                    return Unit.INSTANCE;
                });
                return;
            case "showToast":
            case "showLoading":
                getToastView().show(event.equals("showLoading"), params);
                break;
            case "hideToast":
            case "hideLoading":
                getToastView().hide(event, params);
                break;
            case "setPageOrientation":
                String orientation = param.optString("orientation", "auto");
                PageManager.setOrientationMode(orientation);
                getActivity().setRequestedOrientation(orientation.equals("landscape") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : orientation.equals("portrait") ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case "hideHomeButton":
                // the pages show no home button
                break;
            default:
                BasePage page = currentPage();
                if (!(page instanceof PageView) || !((PageView) page).onPageEvent(event, param)) {
                    callback.onFail(ApiResultsKt.apiFail(event, "page error"));
                    return;
                }
        }
        callback.onSuccess(null);
    }

    /** The applet's service: its JS engine in a view, started when first asked for (on the main thread). */
    public synchronized JSEngineView getJsEngineView() {
        if (jsEngineView == null) {
            jsEngineView = new JSEngineView(this);
        }
        return jsEngineView;
    }

    public IJSEngine getJsEngine() {
        return getJsEngineView().getJSEngine();
    }

    /** The view the applet shows in; a component host's parent holds it. */
    public synchronized HostContainerView getView() {
        if (view == null) {
            view = new HostContainerView(getActivity(), this);
        }
        return view;
    }

    /** The applet's page frame: its capsule, its pages and its service's view. */
    public synchronized FrameLayout getPage() {
        if (page == null) {
            page = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fin_applet_host_page, null, false);
        }
        return page;
    }

    /** Where the applet is shown: the host's view. */
    public ViewGroup getContainer() {
        return getView();
    }

    /** The page stack; null until the host is created. */
    public PageManager getPageManager() {
        return pageManager;
    }

    public synchronized AppletLoader getAppletLoader() {
        if (appletLoader == null) {
            appletLoader = new AppletLoader(this);
        }
        return appletLoader;
    }

    /** Whether the applet has shown its first page. */
    public boolean isLaunched() {
        return pageManager != null && pageManager.getCurrentPage() != null;
    }

    /** A host whose applet runs in the host app's task: going back finishes its activity. */
    public boolean isSandboxed() {
        return !isSingleTask();
    }

    public void applyFinAppInfo(FinAppInfo finAppInfo) {
        setFinAppInfo(finAppInfo);
    }

    /** The applet's start info with another page and query; null for info that is not an applet's. */
    public FinAppInfo buildFinAppInfo(String finAppInfo, String pagePath, String query) {
        return modifyFinAppInfoPath(finAppInfo, pagePath, query);
    }

    /**
     * Loads the applet's package and opens its start page (else its root page) in the page frame,
     * with its service's view there.
     */
    public void onCreateHost() {
        start();
        FrameLayout page = getPage();
        ViewGroup pagesLayout = page.findViewById(R.id.pagesLayout);
        pageManager = new PageManager(this, pagesLayout);
        pagesLayout.addOnLayoutChangeListener(new PageChangeListener(this));
        AppletLoader loader = getAppletLoader();
        loader.load();
        page.addView(getJsEngineView(), 0, 0);
        FinAppInfo.StartParams params = getFinAppInfo().getStartParams();
        String path = params != null && params.pageURL != null && !params.pageURL.isEmpty()
                ? params.pageURL : getAppConfig().getRootPath();
        if (!getFinAppInfo().isOfflineWeb() && !getFinAppInfo().isGame()) {
            pageManager.reLaunch(path);
        }
    }

    @Override
    public void onResume() {
        BasePage current = currentPage();
        if (current != null) {
            current.onShow();
        }
        getApisManager().onResume();
    }

    @Override
    public void onPause() {
        getApisManager().onPause();
    }

    /**
     * Runs the event now, or, where its filter says so, once the page stack signals; [callback]
     * is told whether it was handled.
     */
    public void invokeApi(ApiEvent event, Function1<? super Boolean, Unit> callback) {
        ApiEventFilter filter = event.getFilter();
        if (filter != null && filter.filter(event) == ApiEventFilter.FilterResult.WAIT_FOR_SIGNAL) {
            waitingApiEvents.add(new Object[]{event, callback});
            return;
        }
        callback.invoke(pageManager != null && pageManager.handleApiEvent(event));
    }

    public void addPageListener(PageListener listener) {
        if (!pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    public void notifyPageListeners(String name, PageView page) {
        for (PageListener listener : pageListeners) {
            listener.onPageEvent(name, page);
        }
    }

    /** The page stack changed: the waiting API events are filtered again. */
    @SuppressWarnings("unchecked")
    public void signalApiEvents() {
        List<Object[]> waiting = new ArrayList<>(waitingApiEvents);
        waitingApiEvents.clear();
        for (Object[] item : waiting) {
            invokeApi((ApiEvent) item[0], (Function1<? super Boolean, Unit>) item[1]);
        }
    }

    /** The applet is closed: the host app's process is told. */
    public void onAppletClosed() {
        onActivityFinishing();
        invokeAidlServerApi("finishRunningApplet", server -> {
            server.finishRunningApplet(getAppId());
            return Unit.INSTANCE;
        });
    }

    /** Closes the applet when its last page is closed. */
    public void finishOrMoveBack(boolean isFinishActivityImmediately) {
        onAppletClosed();
        if (!isComponent()) {
            getActivity().finish();
        }
    }

    /** The page shown now: its path and its web view's id. */
    public PageEventInfo getPageEventInfo() {
        BasePage current = currentPage();
        if (current == null) {
            return new PageEventInfo("", "");
        }
        return new PageEventInfo(current.getPageCore().getPath(), String.valueOf(current.getPageCore().getPageWebView().getViewId()));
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

    public boolean isHotStart() {
        return hotStart;
    }

    public void setHotStart(boolean hotStart) {
        this.hotStart = hotStart;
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

    /** The store the applet comes from (its server). */
    public FinStoreConfig storeConfig() {
        return getFinAppInfo().getFinStoreConfig();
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
     * Sends an event with its JSON params to the applet's service (its JS side) as
     * FinChatJSBridge.subscribeHandler(event, params, viewId); the view id names the page.
     */
    @Override
    public void sendToServiceJSBridge(String event, String params, Integer viewId, ValueCallback<String> valueCallback) {
        JSEngineView service;
        synchronized (this) {
            service = jsEngineView;
        }
        if (service == null) {
            FLog.w(TAG, "no service runs " + event);
            return;
        }
        String script = "FinChatJSBridge.subscribeHandler(" + JSONObject.quote(event) + ", "
                + (params == null || params.isEmpty() ? "{}" : params) + ", " + viewId + ")";
        getActivity().runOnUiThread(() -> service.executeJavaScript(script, valueCallback));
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

    /** Sends an event to the page whose web view has [viewId] (0: the page shown). */
    @Override
    public void sendToWebJSBridge(String event, String params, int viewId, ValueCallback<String> valueCallback) {
        BasePage target = null;
        if (pageManager != null) {
            for (BasePage page : pageManager.getPages()) {
                if (viewId == 0 ? page == pageManager.getCurrentPage() : page.getPageCore().getPageWebView().getViewId() == viewId) {
                    target = page;
                }
            }
        }
        if (target == null) {
            FLog.w(TAG, "no page shows " + event);
            return;
        }
        target.getPageCore().sendEvent(event, params, String.valueOf(viewId), valueCallback);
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

    /** A snapshot of the page shown (else of the host's view), as a PNG file's path; null where there is none. */
    @Override
    public void capturePicture(boolean snapShotWholePage, Function1<? super String, Unit> onGet) {
        BasePage current = currentPage();
        Bitmap bitmap = current != null ? BitmapKt.snapshot(current.getPageCore().getPageWebView(), snapShotWholePage)
                : BitmapKt.drawToBitmap(getView());
        onGet.invoke(BitmapKt.saveAsPng(bitmap, new File(getActivity().getCacheDir(), "snapshot_" + getAppId() + ".png")));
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

    /** Runs [api] against the host app's process, as {@link #invokeAidlServerApi} does. */
    public void callService(String apiName, Function1<? super FinAppAidlServer, ?> api) {
        invokeAidlServerApi(apiName, server -> {
            api.invoke(server);
            return Unit.INSTANCE;
        });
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
        return pageManager == null ? null : pageManager.getCurrentPage();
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
        private PopupOrientationProvider keyboardHeightProvider;

        public HostContainerView(Context context, Host host) {
            super(context);
            this.host = host;
            setId(R.id.hostContainer);
        }

        public Host getHost() {
            return host;
        }

        /** Tells of the soft keyboard's height over the applet (measuring from the first call on). */
        public synchronized OrientationProvider getContentView() {
            if (keyboardHeightProvider == null) {
                keyboardHeightProvider = new PopupOrientationProvider(host.getActivity());
                keyboardHeightProvider.show();
            }
            return keyboardHeightProvider;
        }
    }
}
