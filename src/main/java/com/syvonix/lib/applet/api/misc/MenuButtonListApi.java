/*
 * Forwards a menuButtonList request as an onRegisteredMoreMenuItemClicked event. A request first
 * claims the one-shot MoreMenuItemCallback registered under the id it names, if any. Unless
 * imageUrl is a network URL, it then resolves an icon bitmap, falling back to a snapshot of the
 * current page. The click is sent with a JSON description of the app that wraps the original
 * parameters. It goes to the CapsuleHandler when that handler has getRegisteredMoreMenuItems;
 * otherwise host.callService delivers it to the registered callback or to the AIDL server.
 * MenuIconCallback reaches this instance's Activity through the static accessors so the icon path
 * continues on the UI thread.
 */
package com.syvonix.lib.applet.api.misc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppProcessClient;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.FinAppCallback;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.page.BasePage;
import com.syvonix.lib.applet.main.host.Host;
import com.syvonix.lib.applet.modules.imageloader.BitmapCallback;
import com.syvonix.lib.applet.modules.imageloader.ImageLoader;
import com.syvonix.lib.applet.modules.log.FLog;
import com.syvonix.lib.applet.compress.decompress.Decompressor;
import com.syvonix.lib.applet.page.view.moremenu.MoreMenuCallbackRegistry;
import com.syvonix.lib.applet.rest.model.WechatLoginInfo;
import com.syvonix.lib.applet.sdk.api.CapsuleHandler;
import com.syvonix.lib.applet.sdk.api.IAppletHandler;
import com.syvonix.lib.applet.utils.AppletFileUtils;
import com.syvonix.lib.applet.utils.ReflectionUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import callbacks.MoreMenuItemCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import kotlin.jvm.functions.Function1;

@Instrumented
public class MenuButtonListApi extends BaseApi {

    private final Host host;
    /**
     * Same Activity as host.getActivity(). It is used for ImageLoader and as the target
     * MenuIconCallback posts to.
     */
    private final Activity activity;

    public MenuButtonListApi(Host host) {
        super(host.getActivity());
        this.activity = host.getActivity();
        this.host = host;
    }

    // Accessors used by the icon callback classes
    public static void dispatchMenuItemClick(MenuButtonListApi api, FinAppInfo finAppInfo, JSONObject param, Bitmap bitmap, ICallback callback, MoreMenuItemCallback menuCallback) {
        // Lets code outside the class resume the private click path once a bitmap is available.
        api.onMoreMenuItemClicked(finAppInfo, param, bitmap, callback, menuCallback);
    }

    public static Host getHost(MenuButtonListApi api) {
        return api.host;
    }

    public static Activity getActivity(MenuButtonListApi api) {
        return api.activity;
    }

    @Override
    public String[] apis() {
        return new String[]{
                "menuButtonList"
        };
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        if ("menuButtonList".equals(event)) {
            handleInvoke(event, param, callback);
        }
    }

    private void handleInvoke(String event, final JSONObject param, final ICallback callback) {
        FLog.d("MoreMenuModule", String.format("invoke event:%s", event));
        // A null or empty param fails at once, before any registry entry is consumed.
        if (param == null || param.length() == 0) {
            callback.onFail();
            return;
        }

        FinAppInfo finAppInfo = host.getFinAppInfo();

        final MoreMenuItemCallback menuCallback;
        // optString gives an empty string when the id is absent, so no lookup happens. A present
        // id is removed from param so it is not forwarded inside params. It is also removed from
        // the registry, so its callback fires at most once. An id with no registry entry leaves
        // menuCallback null.
        String key = param.optString("miniProgramTypeMenuDataCallbackId");
        if (!key.isEmpty()) {
            param.remove("miniProgramTypeMenuDataCallbackId");
            menuCallback = MoreMenuCallbackRegistry.getCallbacks().get(key);
            MoreMenuCallbackRegistry.getCallbacks().remove(key);
        } else {
            menuCallback = null;
        }

        String imageUrl = param.optString("imageUrl");
        // A network imageUrl skips icon loading, and the click goes out with a null bitmap. Any
        // other value, including an empty one, is first resolved by loadMenuIcon.
        if (URLUtil.isNetworkUrl(imageUrl)) {
            onMoreMenuItemClicked(finAppInfo, param, null, callback, menuCallback);
        } else {
            loadMenuIcon(imageUrl, new MenuIconCallback(this, finAppInfo, param, callback, menuCallback));
        }
    }

    private void onMoreMenuItemClicked(FinAppInfo finAppInfo, JSONObject param, final Bitmap bitmap, final ICallback callback, final MoreMenuItemCallback menuCallback) {
        final String appId = finAppInfo.getAppId();
        final String menuId = param.optString("menuId");
        final String path = param.optString("path");
        // buildMenuParams returns null only after a JSONException.
        final JSONObject params = buildMenuParams(finAppInfo, param);
        if (params == null) {
            callback.onFail();
            return;
        }
        CapsuleHandler capsuleHandler = FinAppProcessClient.INSTANCE.getCapsuleHandler();
        boolean checkMethod = ReflectionUtils.hasMethod(capsuleHandler, "getRegisteredMoreMenuItems");
        // The capsule handler is used only when it exists and passes the
        // getRegisteredMoreMenuItems check; its result completes the caller's callback.
        if (capsuleHandler != null && checkMethod) {
            capsuleHandler.onRegisteredMoreMenuItemClicked(host.getActivity(), appId, path, menuId, JSONObjectInstrumentation.toString(params), bitmap,
                new IAppletHandler.IAppletCallback() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        // The handler's result object is dropped; the caller only learns of
                        // success. Failure and cancel both map to onFail.
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onFailure() {
                        callback.onFail();
                    }

                    @Override
                    public void onCancel() {
                        callback.onFail();
                    }
                });
        } else {
            host.callService("onRegisteredMoreMenuItemClicked", new Function1<FinAppAidlServer, Object>() {
                @Override
                public Object invoke(FinAppAidlServer server) {
                    try {
                        // With a registered callback, success is reported before that callback
                        // runs, and the host task is moved to the front afterwards. The AIDL
                        // server is not called in this case.
                        if (menuCallback != null) {
                            callback.onSuccess(null);
                            menuCallback.invoke(appId, path, menuId, params == null ? params.toString() : JSONObjectInstrumentation.toString(params), bitmap);
                            host.moveTaskToFront();
                        } else {
                            // Otherwise the AIDL server receives the click, and the caller is told
                            // of success as soon as the call returns. The listener's outcomes,
                            // whether success, failure or cancel, only bring the host task to the
                            // front.
                            server.onRegisteredMoreMenuItemClicked(appId, path, menuId, params == null ? params.toString() : JSONObjectInstrumentation.toString(params), bitmap, new FinAppCallback.Listener() {
                                private void bringHostToFront() {
                                    host.moveTaskToFront();
                                }

                                @Override
                                public void onSuccess(String result) {
                                    bringHostToFront();
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    bringHostToFront();
                                }

                                @Override
                                public void onCancel() {
                                    bringHostToFront();
                                }
                            });
                            callback.onSuccess(null);
                        }
                    } catch (RemoteException e) {
                        // A failed binder call is reported as onFail.
                        e.printStackTrace();
                        callback.onFail();
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Builds the JSON sent with the click. It holds app identity and user fields from FinAppInfo,
     * the request's own param nested under params, and wechatLoginInfo. wechatLoginInfo is an
     * empty object when the app has no WeChat login info. Returns null if any put throws.
     */
    private JSONObject buildMenuParams(FinAppInfo finAppInfo, JSONObject param) {
        JSONObject params = new JSONObject();
        try {
            params.put("appTitle", finAppInfo.getAppTitle());
            params.put("appAvatar", finAppInfo.getAppAvatar());
            params.put("appId", finAppInfo.getAppId());
            params.put("appType", finAppInfo.getAppType());
            params.put("userId", finAppInfo.getUserId());
            params.put("cryptInfo", finAppInfo.getCryptInfo());
            params.put("params", param);
            JSONObject loginInfo = new JSONObject();
            if (finAppInfo.getWechatLoginInfo() != null) {
                WechatLoginInfo wechatLoginInfo = finAppInfo.getWechatLoginInfo();
                loginInfo.put("phoneUrl", wechatLoginInfo.getPhoneUrl());
                loginInfo.put("profileUrl", wechatLoginInfo.getProfileUrl());
                loginInfo.put("wechatOriginId", wechatLoginInfo.getWechatOriginId());
            }
            params.put("wechatLoginInfo", loginInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return params;
    }

    private void loadMenuIcon(String icon, final FinCallback<Bitmap> callback) {
        // Snapshot of the current page, used when the icon cannot be loaded
        final Bitmap pageSnapshot = toBitmap(host.currentPage());
        // The snapshot is captured before any source is tried, even when the icon later loads. An
        // empty icon falls straight back to it, and onError(-1, "") is used only when there is no
        // current page. The same fallback applies after each failed branch below.
        if (TextUtils.isEmpty(icon)) {
            if (pageSnapshot == null) {
                callback.onError(-1, "");
            } else {
                callback.onSuccess(pageSnapshot);
            }
            return;
        }
        if (URLUtil.isNetworkUrl(icon)) {
            // Network icons load through ImageLoader's callback, so the FinCallback may complete
            // after this method returns.
            ImageLoader.Companion.get(activity).load(icon, new BitmapCallback() {
                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    callback.onSuccess(bitmap);
                }

                @Override
                public void onLoadFailure() {
                    if (pageSnapshot == null) {
                        callback.onError(-1, "");
                    } else {
                        callback.onSuccess(pageSnapshot);
                    }
                }
            });
        } else if (icon.startsWith("finfile://")) {
            Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(host.getAppConfig().getLocalFileAbsolutePath(activity, icon));
            if (bitmap != null) {
                callback.onSuccess(bitmap);
            } else {
                if (pageSnapshot == null) {
                    callback.onError(-1, "");
                } else {
                    callback.onSuccess(pageSnapshot);
                }
            }
        } else {
            // Any other value is taken as a path inside the unpacked applet package. A leading
            // slash is dropped, so /img/a.png is looked up as img/a.png under the unzip directory.
            if (icon.startsWith("/")) {
                icon = icon.substring(1);
            }
            // When Decompressor supports this app id, AppletFileUtils.copyToCache runs for the
            // icon path before the decode.
            if (Decompressor.isSupported(host.getAppId())) {
                AppletFileUtils.copyToCache(host, icon);
            }
            Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(new File(host.getAppContext().getAppletPackageManager().getUnzipDir(), icon).getPath());
            if (bitmap != null) {
                callback.onSuccess(bitmap);
            } else {
                if (pageSnapshot == null) {
                    callback.onError(-1, "");
                } else {
                    callback.onSuccess(pageSnapshot);
                }
            }
        }
    }

    /**
     * Returns null when there is no current page; otherwise returns that page's
     * captureBitmap(false).
     */
    private Bitmap toBitmap(BasePage currentPage) {
        if (currentPage == null) {
            return null;
        }
        return currentPage.captureBitmap(false);
    }

}
