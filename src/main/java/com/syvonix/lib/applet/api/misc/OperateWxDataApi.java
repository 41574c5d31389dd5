/*
 * Answers the operateWXData call for the webapi_getuserinfo api_name. It requests the
 * scope.userInfo permission and, once granted, fetches user info from the host process over AIDL.
 * The host's JSON reply becomes a map that is merged over default profile fields. The result is
 * returned under data.userInfo with empty signature, encryptedData, rawData and iv fields. A
 * denied scope is answered through CallbackHandlerKt.authDeny, a host failure or RemoteException
 * with onFail, and a host cancel with onCancel.
 */
package com.syvonix.lib.applet.api.misc;

import android.os.RemoteException;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.FinAppCallback;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.main.host.Host;
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager;
import com.syvonix.lib.applet.modules.applet_scope.ScopeRequest;
import com.syvonix.lib.applet.modules.log.FLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateWxDataApi extends BaseApi {

    private final Host host;

    public OperateWxDataApi(Host host) {
        super(host.getActivity());
        this.host = host;
    }

    public static Host getHost(OperateWxDataApi api) {
        return api.host;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public String[] apis() {
        return new String[]{
                "operateWXData"
        };
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        try {
            // param must hold a data object with an api_name string. If either is missing,
            // getJSONObject or getString throws JSONException, which is logged and reported as
            // onFail. Only webapi_getuserinfo is acted on; other api_name values end here without
            // calling the callback.
            JSONObject data = param.getJSONObject("data");
            String apiName = data.getString("api_name");
            if ("webapi_getuserinfo".equals(apiName)) {
                AppletScopeManager scopeManager = new AppletScopeManager(getContext(), host.getAppId());
                ScopeRequest scopeRequest = new ScopeRequest();
                scopeRequest.addScope("scope.userInfo");
                scopeRequest.setAlwaysRequest(true);
                scopeManager.requestScope(host, scopeRequest, new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean hasAuth) {
                        // The grant result is passed to the scope manager before either branch
                        // runs, whether access was granted or not.
                        scopeManager.authResultCallback("scope.userInfo", hasAuth);
                        if (hasAuth) {
                            // Only a granted scope leads to the getUserInfo call; the function
                            // passed here receives the AIDL server.
                            host.invokeAidlServerApi("getUserInfo", new Function1<FinAppAidlServer, Unit>() {
                                @Override
                                public Unit invoke(FinAppAidlServer server) {
                                    try {
                                        server.getUserInfo(new FinAppCallback.Listener() {
                                            @Override
                                            public void onSuccess(String result) {
                                                // A null or empty reply, or one Gson maps to null,
                                                // leaves an empty map, so the response still carries
                                                // the defaults. Gson reads JSON numbers in an Object
                                                // map as Double, so a field sent as 1 arrives as
                                                // 1.0.
                                                Map<String, Object> data = null;
                                                if (result != null && !result.isEmpty()) {
                                                    Type type = new TypeToken<Map<String, Object>>() {
                                                    }.getType();
                                                    data = GsonInstrumentation.fromJson(new Gson(), result, type);
                                                }
                                                if (data == null) {
                                                    data = new HashMap<>();
                                                }
                                                try {
                                                    JSONObject response = new JSONObject();
                                                    JSONObject userInfo = new JSONObject();

                                                    // When the map lacks nickName or avatarUrl the value
                                                    // is null, and JSONObject.put with a null value
                                                    // stores no key. The fields after these get fixed
                                                    // defaults.
                                                    userInfo.put("nickName", data.get("nickName"));
                                                    userInfo.put("avatarUrl", data.get("avatarUrl"));
                                                    userInfo.put("gender", "0");
                                                    userInfo.put("city", "");
                                                    userInfo.put("province", "");
                                                    userInfo.put("country", "");
                                                    userInfo.put("language", "zh-CN");
                                                    // Every key from the host overwrites the defaults
                                                    // above. For example, a reply with gender 1 replaces
                                                    // the default "0" with 1.0. Keys beyond these seven
                                                    // are copied in as well.
                                                    for (String key : data.keySet()) {
                                                        userInfo.put(key, data.get(key));
                                                    }

                                                    JSONObject dataDetail = new JSONObject();
                                                    dataDetail.put("userInfo", userInfo);
                                                    // The signature and encryption fields are always
                                                    // empty strings here.
                                                    dataDetail.put("signature", "");
                                                    dataDetail.put("encryptedData", "");
                                                    dataDetail.put("rawData", "");
                                                    dataDetail.put("iv", "");
                                                    response.put("data", dataDetail);
                                                    callback.onSuccess(response);
                                                } catch (JSONException e2) {
                                                    e2.printStackTrace();
                                                    callback.onFail();
                                                }
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String errorMsg) {
                                                // The host's error code and message are not passed
                                                // on; the caller only gets onFail.
                                                callback.onFail();
                                            }

                                            @Override
                                            public void onCancel() {
                                                callback.onCancel();
                                            }
                                        });
                                    } catch (RemoteException e) {
                                        // A failed binder call is reported as onFail.
                                        e.printStackTrace();
                                        callback.onFail();
                                    }
                                    return null;
                                }
                            });
                        } else {
                            // A denied scope is answered through authDeny with the event name
                            // rather than onFail.
                            CallbackHandlerKt.authDeny(callback, event);
                        }
                        return null;
                    }
                });
            }
        } catch (JSONException e) {
            FLog.e("OperateWXData", null, e);
            callback.onFail();
        }
    }

}
