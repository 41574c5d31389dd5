/*
 * Hosts a Flutter engine inside an Android activity and relays calls between Dart and a Capacitor
 * plugin layer in both directions. Dart calls arrive on a named MethodChannel and go to the inner
 * MethodCallHandler. That handler either starts CapacitorActivity with extras and a transition
 * chosen from an anim argument, or reports whether Google Play Services is available. Going the
 * other way, the AppPluginDelegate overrides each receive a PluginCall and call the Dart method of
 * the same name on the MiniappsPlugin channel through invokeChannel. A per-call ResultHandler then
 * sends the Dart reply to a resolve or reject helper, which wraps it in a JSObject for that
 * PluginCall. Every delegate override reads miniappsPlugin, so onCreate must have run before
 * AppPlugin calls any of them.
 */
package com.example.nanaclientflutter.nanaclientflutter

import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.clevertap.android.sdk.CleverTapAPI
import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.nana.appplugin.AppPlugin
import com.nana.appplugin.AppPluginDelegate
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

import host.ActivityHost
import hostsetup.HostSetup

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

import flutter.miniapps.MiniappsPlugin

import miniappview.MiniAppViewFactory
import miniappview.R

@Instrumented
class MainActivityNana: FlutterActivity(), AppPluginDelegate {
    /**
     * Dart code reaches MethodCallHandler only through a MethodChannel registered under exactly
     * this name, so the Dart side must use the same string.
     */
    private val channelName = "com.pellario.sa/native_integration"

    /**
     * Delegate entry point that moves to the UI thread first, then asks Dart for the token with no
     * arguments.
     */
    override fun userAppToken(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeUserAppToken(call)
            }
        )
    }

    fun invokeUserAppToken(call: PluginCall?) {
        // A Dart success goes to resolveUserAppToken; a Dart error or a missing Dart handler goes
        // to rejectUserAppToken, carrying the error message or the literal "not implemented".
        invokeChannel(miniappsPlugin.channel, "userAppToken", null, {
            resolveUserAppToken(call, it)
        }, {
            rejectUserAppToken(call, it)
        })
    }

    /**
     * Puts the raw Dart reply under the key "value" in a new JSObject and passes it to call.w;
     * when call is null the reply is dropped and nothing else happens.
     */
    fun resolveUserAppToken(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    /**
     * Same shape as the resolve helper, but it puts the Dart error message under "error", and that
     * message may be null.
     */
    fun rejectUserAppToken(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }


    /**
     * Assigned only in onCreate from the engine's plugin registry, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var miniappsPlugin: MiniappsPlugin;


    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before super.onCreate, which is where FlutterActivity creates the engine and
        // calls configureFlutterEngine, so this host is already in place when the plugins are set
        // up.
        HostSetup.install(ActivityHost(this))
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.drawable.window_background)
        // The non-null cast throws if the engine is null or has no MiniappsPlugin registered, so a
        // missing plugin makes activity creation fail instead of failing each later delegate call.
        miniappsPlugin = flutterEngine?.plugins?.get(MiniappsPlugin::class.java) as MiniappsPlugin
        // Registers this activity with AppPlugin as its AppPluginDelegate, after miniappsPlugin is
        // set, so the overrides below can safely use the channel.
        AppPlugin.attach(this);

    }

    /**
     * Called during super.onCreate: it registers the plugins, the native view factory and the
     * incoming method channel on the given engine.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // Fills the engine's plugin registry, which is the registry onCreate later searches for
        // MiniappsPlugin.
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        // Dart can embed a native view by the type id "miniAppView"; MiniAppViewFactory creates
        // each such view.
        flutterEngine
            .platformViewsController
            .registry
            .registerViewFactory("miniAppView", MiniAppViewFactory())
        // Incoming Dart calls on channelName are handled by the inner handler; the channel needs
        // no reference kept because the engine's messenger holds the handler.
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            this.channelName
        ).setMethodCallHandler(this.MethodCallHandler())

    }

    /**
     * Declared inner so it can use the activity's startActivity, overridePendingTransition and
     * Play Services check.
     */
    private inner class MethodCallHandler : MethodChannel.MethodCallHandler {
        override fun onMethodCall(
            call: MethodCall,
            result: MethodChannel.Result,
        ) {

            // Any method name other than the two below is answered with notImplemented, which Dart
            // sees as a MissingPluginException.
            when (call.method) {
                "openApp" -> {
                    // Each argument is read as nullable, so a missing key becomes null and is
                    // still written as an extra below.
                    val intent = Intent(this@MainActivityNana, CapacitorActivity::class.java)
                    val query = call.argument<String?>("query")
                    val config = call.argument<String?>("config")
                    val anim = call.argument<String?>("anim")
                    val showClose = call.argument<Boolean?>("showClose")
                    val backgroundColor = call.argument<String?>("backgroundColor")
                    val arguments = call.argument<String?>("arguments")

                    intent.putExtra("query", query);
                    intent.putExtra("config", config);
                    intent.putExtra("showClose", showClose);
                    intent.putExtra("backgroundColor", backgroundColor);
                    intent.putExtra("arguments", arguments);

                    // Picks the transition from anim. For example, "bottom" stores
                    // slide_out_bottom in the anim extra, starts the activity, and slides it in
                    // from the bottom while this activity stays still.
                    when (anim) {
                        "fade" -> {
                            // The extra carries the matching "out" animation id to the launched
                            // activity; only the "in" animation is applied here.
                            intent.putExtra("anim", android.R.anim.fade_out)
                            startActivity(intent)
                            // overridePendingTransition has to follow startActivity directly to
                            // affect this launch.
                            overridePendingTransition(android.R.anim.fade_in, R.anim.no_animation)
                        }

                        "bottom" -> {
                            intent.putExtra("anim", R.anim.slide_out_bottom)
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_animation)
                        }
                        "top" -> {

                            intent.putExtra("anim", R.anim.slide_out_top)
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_top, R.anim.no_animation)
                        }
                        "left" -> {
                            intent.putExtra("anim", R.anim.slide_out_left)
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_left, R.anim.no_animation)
                        }
                        "right" ->{
                            intent.putExtra("anim", R.anim.slide_out_right)
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation)
                        }


                        else -> {
                            intent.putExtra("anim", android.R.anim.fade_out)
                            startActivity(intent)
                            overridePendingTransition(R.anim.no_animation, R.anim.no_animation)
                        }
                    }
                    // Replies as soon as the activity has been started, so Dart does not wait for
                    // the launched activity to finish.
                    result.success(null)

                }

                "isGooglePlayServicesAvailable" -> {
                    // Replies with a plain Boolean; an exception during the check is reported as
                    // false, not as a channel error.
                    result.success(queryGooglePlayServices())
                }
                else -> result.notImplemented()
            }
        }
    }


    // Forwards the channel reply to the success or error callback
    private class ResultHandler(
        private val onSuccess: (Any?) -> Unit,
        private val  onError: (String?) -> Unit,
    ) : MethodChannel.Result {
        /**
         * Called on the main thread when Dart returns a value; the value is forwarded untouched,
         * whether it is a map, a string or null.
         */
        override fun success(result: Any?) {
            onSuccess.invoke(result)
        }

        /**
         * Only the message reaches onError; errorCode and details are dropped, so a Dart error
         * that has no message is rejected with null.
         */
        override fun error(
            errorCode: String,
            message: String?,
            details: Any?,
        ) {
            onError.invoke(message)
            LogInstrumentation.i("TestMini", "result")
        }

        override fun notImplemented() {
            // Called when the Dart side has no handler for the method name; the caller receives
            // the fixed text "not implemented" as its error.
            onError.invoke("not implemented")
            LogInstrumentation.i("TestMini", "result")
        }
    }

    /**
     * Sends Dart the appToken string taken from the call.
     */
    override fun availableRewards(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeAvailableRewards(call)
            }
        )
    }
    /**
     * Posts to the UI thread because a MethodChannel has to be used from the platform main thread.
     * When the caller is already on that thread, runOnUiThread runs the block immediately instead
     * of queueing it.
     */
    fun invokeChannel(
        channel: MethodChannel,
        method: String,
        arguments: Any?,
        onSuccess: (Any?) -> Unit,
        onError: (String?) -> Unit,
    ) {
        runOnUiThread {
            // Each invocation gets its own ResultHandler, so replies to calls made at the same
            // time cannot be swapped between PluginCalls.
            channel.invokeMethod(method, arguments, ResultHandler(onSuccess, onError))
        }
    }

    fun invokeAvailableRewards(call: PluginCall?) {
        // The argument is the bare appToken string, not a map; it is null when call is null or the
        // key is absent.
        invokeChannel(miniappsPlugin.channel, "availableRewards", call?.getString("appToken"), {
            resolveAvailableRewards(call, it)
        }, {
            rejectAvailableRewards(call, it)
        })
    }

    fun resolveAvailableRewards(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectAvailableRewards(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }


    override fun availableTries(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeAvailableTries(call)
            }
        )
    }

    fun invokeAvailableTries(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "availableTries", call?.getString("appToken"), {
            resolveAvailableTries(call, it)
        }, {
            rejectAvailableTries(call, it)
        })
    }

    fun resolveAvailableTries(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectAvailableTries(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }


    /**
     * Unlike most of the invoke helpers, this one sends no arguments, so Dart must already have
     * any login context it needs.
     */
    fun invokeLogin(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "login", null, {
            resolveLogin(call, it)
        }, {
            rejectLogin(call, it)
        })
    }

    fun resolveLogin(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectLogin(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }

    override fun login(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeLogin(call)
            }
        )
    }

    fun invokeLanguage(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "language", null, {
            resolveLanguage(call, it)
        }, {
            rejectLanguage(call, it)
        })
    }

    fun resolveLanguage(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectLanguage(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }


    override fun language(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeLanguage(call)
            }
        )
    }

    fun invokeIsLoggedIn(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "isLoggedIn", null, {
            resolveIsLoggedIn(call, it)
        }, {
            rejectIsLoggedIn(call, it)
        })
    }

    fun resolveIsLoggedIn(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectIsLoggedIn(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }

    override fun isLoggedIn(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeIsLoggedIn(call)
            }
        )
    }

    fun invokeTalonProfile(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "talonProfile", null, {
            resolveTalonProfile(call, it)
        }, {
            rejectTalonProfile(call, it)
        })
    }

    fun resolveTalonProfile(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectTalonProfile(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }

    override fun talonProfile(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeTalonProfile(call)
            }
        )
    }

    fun invokeRewardHistory(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "rewardHistory", call?.getString("appToken"), {
            resolveRewardHistory(call, it)
        }, {
            rejectRewardHistory(call, it)
        })
    }


    fun resolveRewardHistory(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectRewardHistory(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }


    override fun rewardHistory(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeRewardHistory(call)
            }
        )
    }

    fun invokeRegisterReward(call: PluginCall?) {
        // Sends a map of five string fields. With call set to null, Dart receives all five keys
        // with null values, not an empty map.
        invokeChannel(miniappsPlugin.channel, "registerReward", mapOf("appToken" to call?.getString("appToken"),
            "miniapp_reward_id" to call?.getString("miniapp_reward_id"),
            "value" to call?.getString("value"),
            "description_en" to call?.getString("description_en"),
            "description_ar" to call?.getString("description_ar")
            ), {
            resolveRegisterReward(call, it)
        }, {
            rejectRegisterReward(call, it)
        })
    }

    fun resolveRegisterReward(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectRegisterReward(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }


    override fun registerReward(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeRegisterReward(call)
            }
        )
    }

    fun invokeRefreshToken(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "refreshToken", null, {
            resolveRefreshToken(call, it)
        }, {
            rejectRefreshToken(call, it)
        })
    }


    fun resolveRefreshToken(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectRefreshToken(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }

    override fun refreshToken(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeRefreshToken(call)
            }
        )
    }

    override fun activePageData(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeActivePageData(call)
            }
        )
    }


    fun invokeActivePageData(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "activePageData", null, {
            resolveActivePageData(call, it)
        }, {
            rejectActivePageData(call, it)
        })
    }

    fun resolveActivePageData(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectActivePageData(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }


    /**
     * Calls invokeChannel directly with no extra runOnUiThread. invokeChannel still posts to the
     * UI thread, so the Dart call itself runs on the main thread as in the other overrides.
     */
    override fun activeStore(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "activeStore", null, {
            resolveActiveStore(call, it)
        }, {
            rejectActiveStore(call, it)
        })
    }


    fun resolveActiveStore(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectActiveStore(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }


    override fun activePage(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeActivePage(call)
            }
        )
    }
    fun invokeActivePage(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "activePage", null, {
            resolveActivePage(call, it)
        }, {
            rejectActivePage(call, it)
        })
    }
    fun resolveActivePage(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectActivePage(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }

    /**
     * Like activeStore, this relies on invokeChannel alone to reach the UI thread.
     */
    override fun activeAddress(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "activeAddress", null, {
            resolveActiveAddress(call, it)
        }, {
            rejectActiveAddress(call, it)
        })
    }

    fun rejectActiveAddress(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }

    fun resolveActiveAddress(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    override fun userId(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeUserId(call)
            }
        )
    }

    fun invokeUserId(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "userId", null, {
            resolveUserId(call, it)
        }, {
            rejectUserId(call, it)
        })
    }



    fun resolveUserId(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectUserId(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }

    override fun userName(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeUserName(call)
            }
        )
    }
    fun invokeUserName(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "userName", null, {
            resolveUserName(call, it)
        }, {
            rejectUserName(call, it)
        })
    }

    fun resolveUserName(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectUserName(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }

    override fun userMobile(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeUserMobile(call)
            }
        )
    }
    fun invokeUserMobile(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "userMobile", null, {
            resolveUserMobile(call, it)
        }, {
            rejectUserMobile(call, it)
        })
    }

    fun resolveUserMobile(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectUserMobile(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }

    override fun userEmail(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeUserEmail(call)
            }
        )
    }
    fun invokeUserEmail(call: PluginCall?) {
        invokeChannel(miniappsPlugin.channel, "userEmail", null, {
            resolveUserEmail(call, it)
        }, {
            rejectUserEmail(call, it)
        })
    }

    fun resolveUserEmail(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectUserEmail(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }

    override fun trackEvent(call: PluginCall?) {
        // Sends a one-key map whose "data" entry is the string form of call.g(), or null when call
        // is null.
        invokeChannel(miniappsPlugin.channel, "trackEvent", mapOf("data" to call?.g()?.toString()), {
            resolveTrackEvent(call, it)
        }, {
            rejectTrackEvent(call, it)
        })
    }


    fun resolveTrackEvent(call: PluginCall?, value: Any?){
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectTrackEvent(call: PluginCall?, error: String?){
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }

    override fun activityLog(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeActivityLog(call)
            }
        )
    }
    fun invokeActivityLog(call: PluginCall?) {
        // Four string fields are forwarded under the same keys; any field missing from the call is
        // sent as null.
        invokeChannel(miniappsPlugin.channel, "activityLog",  mapOf("appToken" to call?.getString("appToken"),
            "activity_type" to call?.getString("activity_type"),
            "description_en" to call?.getString("description_en"),
            "description_ar" to call?.getString("description_ar")
        ), {
            resolveActivityLog(call, it)
        }, {
            rejectActivityLog(call, it)
        })
    }

    fun resolveActivityLog(call: PluginCall?, value: Any?) {
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
    }

    fun rejectActivityLog(call: PluginCall?, error: String?) {
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }


    override fun onResume() {
        super.onResume()


    }

    override fun handleDeeplink(call: PluginCall?) {
        this.runOnUiThread(
            Runnable {
                invokeHandleDeeplink(call)
            }
        )
    }

    fun invokeHandleDeeplink(call: PluginCall?){
        // Sends the "link" string as the only argument.
        invokeChannel(miniappsPlugin.channel, "handleDeeplink", call?.getString("link"), {
            resolveHandleDeeplink(call, it)
        }, {
            rejectHandleDeeplink(call, it)
        })
    }

    fun resolveHandleDeeplink(call: PluginCall?, value: Any?){
        val ret = JSObject()
        ret.m("value", value)
        call?.w(ret)
        // The stored deeplink is cleared only after Dart accepts it; on rejection it stays set in
        // AppPlugin.
        AppPlugin.Companion.setDeeplink(null)
    }

    fun rejectHandleDeeplink(call: PluginCall?, error: String?){
        val ret = JSObject()
        ret.m("error", error)
        call?.w(ret)
    }


    /**
     * Called instead of onCreate when an intent is delivered to this already running activity.
     */
    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)

        // Handle notification payload
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val cleverTapInstance = CleverTapAPI.getDefaultInstance(this)
            // getDefaultInstance can return null, for example when CleverTap is not configured,
            // and the safe call then skips the report.
            cleverTapInstance?.pushNotificationClickedEvent(intent.extras)
        }

        val uri = intent.data
    }


    // Check if Google Play Services is available
    private fun isGooglePlayServicesAvailable(): Boolean {
        // Any exception thrown by the availability check is turned into false, so the channel
        // reply is always a Boolean.
        return try {
            val result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
            // Only SUCCESS counts as available; any other code, such as SERVICE_MISSING or
            // SERVICE_VERSION_UPDATE_REQUIRED, gives false.
            result == ConnectionResult.SUCCESS
        } catch (e: Exception) {
            LogInstrumentation.e("GooglePlayServices", "Error checking Google Play Services: ${e.message}")
            false
        }
    }

    /**
     * Supplies the reply for the "isGooglePlayServicesAvailable" channel method.
     */
    private fun queryGooglePlayServices(): Boolean {
        val isAvailable = isGooglePlayServicesAvailable()
        return isAvailable
    }


}
