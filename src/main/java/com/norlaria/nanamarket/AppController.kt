package com.norlaria.nanamarket

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.database.sqlite.SQLiteDatabase
import androidx.collection.ArrayMap
import androidx.lifecycle.MutableLiveData
import com.norlaria.nanamarket.login.AppMode
import com.norlaria.nanamarket.login.LaunchMode
import com.norlaria.nanamarket.login.LoginMode
import com.norlaria.nanamarket.store.model.Store
import config.ConfigItem
import dagger.hilt.android.HiltAndroidApp
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import remoteconfig.FetchRemoteConfigUseCase
import storage.StoreDatabase
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import w9.Counter
import w9.GpsAccuracyMessage
import wx.CachedConfig

/**
 * The Application: app-wide state that the screens read statically, the saved preferences, the
 * locale, and the remote config that starts the splash flow.
 */
@HiltAndroidApp(Application::class)
class AppController : Hilt_AppController() {

    @Inject
    lateinit var fetchRemoteConfigUseCase: FetchRemoteConfigUseCase

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // The startup initializers run before onCreate and already read the preferences.
        instance = this
        preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Fetches the remote config again (the splash's retry buttons); configReadyLiveData and
     * RemoteConfigReadyEvent tell the splash when it is ready.
     */
    fun fetchRemoteConfig() {
        CoroutineScope(Dispatchers.Main).launch { fetchRemoteConfigUseCase() }
    }

    companion object {
        const val PREFERENCES_NAME = "nana_preferences"
        const val RUDDER_WRITE_KEY = ""
        const val RUDDER_PLANE_URL = ""

        lateinit var instance: AppController
        @JvmField
        val componentManagerHolder = ComponentManagerHolder()
        lateinit var preferences: SharedPreferences

        var isDebug = false
        val configReadyLiveData = MutableLiveData<Boolean>()

        var appMode = AppMode.Normal
        var loginMode = LoginMode.Normal
        var launchMode = LaunchMode.Normal
        var skipLoginNavigation = false

        var cachedConfig: CachedConfig? = null
            set(value) { field = value; forceUpdateEnabled = value?.android?.isForceUpdate == true }
        /** The config asks for an update: the force-update push is shown. */
        @JvmField
        var forceUpdateEnabled = false
        /** The settings the carts and the checkout read: the system config, taken again once a store is chosen. */
        var appConfig: CachedConfig? = null

        fun updateAppConfig(context: Context) {
            appConfig = cachedConfig
        }
        /** The store the user is shopping in; cleared when another address is chosen. */
        var currentStore: Store? = null
        /** Whether the carts are kept as lists for each delivery address. */
        var listsEnabled = true
        /** Whether the store screens show the cart bar above their lists. */
        var showCartBar = true
        /** "B" shows the recommended products on the store page instead of the store's products. */
        var supportPhone: String? = null
        /** Product sections scroll sideways instead of showing a grid. */
        var isHorizontalProductList = true
        var systemConfigData: CachedConfig? = null
        var primaryCounter = Counter()
        var secondaryCounter = Counter()
        /** The colour schema of the store the user is in; the store-themed views draw with it. */
        var colorSchema = Counter()
        /** The current store's colours and the app's own, as the order screens tint with them. */
        fun storeColorSchema() = colorSchema
        fun appColorSchema() = primaryCounter
        /** How text lines up on the order screens' address lines. */
        var textGravity = android.view.Gravity.START
        var AddressNamesConstants = ArrayMap<String, ConfigItem>()
        val GpsAccuracyMessagesConstantsMap = ArrayMap<String, GpsAccuracyMessage>()

        /** The store and cart database on the device (StoreDatabase's tables). */
        val sqliteDatabase: SQLiteDatabase
            get() = StoreDatabase.database

        /** The stored user; setting it saves it. */
        var userModel: UserModel
            get() = LocaleProvider.getUserModel()
            set(value) = LocaleProvider.saveUserModel(value)

        // Activation code limits: minutes between two resends, and resends by SMS and by call.
        var resendDelayMinutes = 2
        var maxSmsCount = 3
        var maxCallCount = 3
        var useNewRegistration = false
        /** The app's catalogue is a grocery's; searches tell the backend so. */
        var isGrocery = true
        /** Search results show their count ("12 items") rather than a plain title, and the sort row. */
        var showItemCount = true
        var showResultsOptions = true

        /** The screen in front, as screens that need it set it. */
        var currentActivity: java.lang.ref.WeakReference<android.app.Activity>? = null

        @JvmStatic
        fun setCurrentActivity(activity: android.app.Activity) {
            currentActivity = java.lang.ref.WeakReference(activity)
        }

        /** Whether the device is on a network now. */
        @Suppress("DEPRECATION")
        val isConnected: Boolean
            get() = (instance.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager).activeNetworkInfo?.isConnected == true

        /** The current store's active cart list (0: none yet). */
        val currentStoreId: Long
            get() = StoreDatabase.getActiveListId(currentStore?.storeId)

        /** Applies the user's saved language to the given context's resources. */
        @Suppress("DEPRECATION")
        fun applyLocale(context: Context?) {
            context ?: return
            val locale = Locale(LocaleProvider.getUserModel().language)
            Locale.setDefault(locale)
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            configuration.setLayoutDirection(locale)
            context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
            if (context is Activity) context.window?.decorView?.layoutDirection = configuration.layoutDirection
        }
    }
}
