/*
 * Drives the launch screen. It resets a few stored flags and asks for notification permission, and
 * only after that answer does it wire the view model's LiveData streams to the UI, so every later
 * step reacts to those streams. When the config-loaded stream turns true, the incoming intent is
 * resolved to a link and routeNextScreen picks the next screen: a forced update dialog, deep-link
 * handling gated on an active address, or one of several stored-user cases that log in, refresh a
 * token or open the main screen. Error layouts replace the loading view and offer retries that
 * refetch remote config and reload countries. An event bus event starts the shared
 * SplashFlowManager, which is stopped whenever the activity pauses, stops or is destroyed.
 */
package com.norlaria.nanamarket.login

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission as RequestPermissionContract
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.view.userAddressesFragment.AllUserAddressesBottomSheet
import com.norlaria.nanamarket.dynamicdeeplink.view.DeepLinkManager
import com.norlaria.nanamarket.dynamicdeeplink.view.DeepLinkViewHelper
import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity
import com.norlaria.nanamarket.login.viewmodel.LoginViewModel
import com.norlaria.nanamarket.map.AddressMapsActivity
import dagger.hilt.android.AndroidEntryPoint
import logging.Logger
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import orders.OrderUtils
import r8.SplashscreenBinding
import locale.LocaleProvider
import guest.GuestUserChecker
import utils.ActivationKeys
import com.norlaria.nanamarket.DialogBuilder
import utils.TokenValidator
import extensions.makeVisible
import events.RemoteConfigReadyEvent
import org.greenrobot.eventbus.EventBus as MessageBus
import org.greenrobot.eventbus.Subscribe as OnEvent
import apputils.AppUtils
import base.AddressSheetNavigation
import links.IntentLinkResolver
import location.ConfirmLocationBottomSheet
import models.AddressModel
import outcome.valueOrNull
import splash.SplashFlowManager

/**
 * Hilt injects this activity's dependencies; the annotation names DynamicLinkActivity as the
 * parent class.
 */
@AndroidEntryPoint(DynamicLinkActivity::class)
class SplashActivity : Hilt_SplashActivity() {

    /**
     * Set in onCreate right after the layout is inflated; click listeners and every observer read
     * it, so nothing that touches the views may run before setContentView.
     */
    lateinit var binidng: SplashscreenBinding
    /**
     * Activity-scoped view model that survives configuration changes; its LiveData fields carry
     * all the routing and error signals observed below.
     */
    private val viewModel: LoginViewModel by viewModels()
    /**
     * Holds the forced update dialog after the builder chain that creates it returns.
     */
    private var updateDialog: Dialog? = null

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started. The callback ignores the grant result, so observers attach whether the
     * user allows or denies notifications.
     */
    private val permissionLauncher =
        registerForActivityResult(RequestPermissionContract()) {
            observeViewModel2()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before anything reads the intent, so a relaunch from recents cannot replay an old
        // link.
        clearDeepLinkIntent()

        AppController.applyLocale(this)
        // Registered before the validity check, so even after the early return below there is a
        // registration for onDestroy to undo.
        MessageBus.getDefault().register(this)
        binidng = DataBindingUtil.setContentView(this, R.layout.splashscreen)

        // On an invalid launch everything after this is skipped, including the permission request,
        // so observeViewModel2 never runs and no routing happens.
        if (!AppUtils.isValidLaunch(this)) return

        // Each start clears this cached value and sets the two boolean flags below to false, so
        // every launch begins from the same stored state.
        AppController.preferences.edit().putString(ActivationKeys.CACHED_VALUE_KEY, null)
            .apply()

        AppController.preferences.edit().putBoolean("HIDE_ANDROID_REMINDME_UPDATE", false)
            .apply()

        AppController.preferences.edit().putBoolean("SKIP_USER_NEED_REGISTER", false)
            .apply()

        setupClickListeners()

        viewModel.setAppBoyBrazeAdvertisingId()

        // The answer to this request, not onCreate, is what calls observeViewModel2, so all
        // routing waits on it.
        permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
    }

    // Drops stale deep-link data when the app is relaunched from recents
    private fun clearDeepLinkIntent() {
        // Only relaunches from recents match this bit test; a normal launch keeps its link data.
        if ((intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            intent?.data = null
            intent?.replaceExtras(Bundle())
        }
    }

    /**
     * Fires on every emission of the app-level config-ready stream, whatever its value.
     */
    private fun createRefreshObserver(): Observer<Boolean> =
        Observer { ready ->
            onRefreshRequested(ready)
        }

    private fun createErrorObserver(): Observer<Boolean?> =
        Observer { error ->
            showErrorState(error == true)
        }

    private fun createIntentObserver(): Observer<Boolean> =
        Observer { hasIntent ->
            handleIncomingIntent(hasIntent)
        }

    private fun createLoadingObserver(): Observer<Boolean?> =
        Observer { error ->
            showSecondaryError(error == true)
        }

    private fun createToastObserver(): Observer<String?> =
        Observer { message ->
            showToastMessage(message)
        }

    private fun createStagingObserver(): Observer<Boolean> =
        Observer { show ->
            showStagingUrlDialog(show)
        }

    private fun showErrorState(error: Boolean) {
        if (!error) return

        binidng.errorLayout.makeVisible()
        binidng.loadingView.visibility = View.INVISIBLE
        // Resetting the event to false keeps a redelivered value, for example after rotation, from
        // showing the error again; the false emission comes back here and returns early.
        viewModel.genericErrorEvent.value = false
    }

    private fun handleIncomingIntent(hasIntent: Boolean?) {
        if (hasIntent == true) {
            // The callback removes the "data" extra before routing, so a later pass over the same
            // intent does not resolve it again.
            IntentLinkResolver.resolve(this, intent) { link ->
                intent.removeExtra("data")
                routeNextScreen(link)
            }
        }
    }

    private fun showSecondaryError(error: Boolean) {
        if (!error) return

        binidng.networkErrorLayout?.makeVisible()
        binidng.loadingView.visibility = View.INVISIBLE
        viewModel.networkErrorEvent.value = false
    }

    private fun showToastMessage(message: String?) {
        if (!message.isNullOrBlank()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }

        // Runs even for a null or blank message: any errorMessage emission posts navigation step 1
        // after two seconds. The coroutine is tied to the activity lifecycle, so it is dropped if
        // the activity is destroyed first.
        lifecycleScope.launch {
            delay(2000)
            viewModel.navigationStep.postValue(1)
        }
    }

    private fun showStagingUrlDialog(show: Boolean?) {
        val dialogBuilder = DialogBuilder(this)
        val dialog = dialogBuilder
            .setLayout(R.layout.dialog_main_ui)
            .setTitle(getString(R.string.feature_url_title))
            .setMessage(getString(R.string.feature_url_body))
            .setInputVisibility(0)
            .setInputHint(getString(R.string.full_path_url))
            .setInputType(16)
            .setCancelable(false)
            .setPositiveText(getString(R.string.save_staging_url))
            .setNegativeText(getString(R.string.keep_old_staging_url))
            .setOnPositiveClick { onStagingUrlConfirmed(dialogBuilder, it) }
            .setOnNegativeClick { onStagingUrlKept(dialogBuilder, it) }
            .build()

        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    private fun onStagingUrlConfirmed(dialogBuilder: DialogBuilder, view: View) {
        // Accepts only a non-empty string matching the platform WEB_URL pattern; otherwise a toast
        // is shown and this method does not dismiss the dialog, leaving room for another try.
        val inputLink = dialogBuilder.getInputText()
        if (
            !inputLink.isNullOrEmpty() &&
            Patterns.WEB_URL.matcher(inputLink).matches()
        ) {
            // The typed URL goes with false; the keep path below passes true with a fixed URL.
            viewModel.setCurrentStagingBaseurl(false, inputLink)
            dialogBuilder.getDialog().dismiss()
        } else {
            Toast.makeText(
                this, getString(R.string.please_enter_valid_url), Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Keeps the existing setting by passing true with a fixed base URL, then closes the dialog.
     */
    private fun onStagingUrlKept(dialogBuilder: DialogBuilder, view: View) {
        viewModel.setCurrentStagingBaseurl(true, "https://admin.shop.example:443/api/")
        dialogBuilder.getDialog().dismiss()
    }

    private fun setupClickListeners() {
        // Both buttons retry the same way, differing only in which error layout they hide.
        binidng.retryButton.setOnClickListener { onRetryClicked(it) }

        binidng.networkRetryButton.setOnClickListener { onSkipClicked(it) }
    }

    private fun onRetryClicked(view: View?) {
        // The as? cast makes this a no-op when the application is not an AppController.
        prepareAppController()
        binidng.errorLayout.visibility = View.GONE
        binidng.loadingView.visibility = View.VISIBLE
        viewModel.getAllSupportedCountries()
    }

    private fun onSkipClicked(view: View?) {
        prepareAppController()
        binidng.networkErrorLayout.visibility = View.GONE
        binidng.loadingView.visibility = View.VISIBLE
        viewModel.getAllSupportedCountries()
    }

    private fun onRefreshRequested(ready: Boolean?) {
        viewModel.getAllSupportedCountries()
    }

    /**
     * Called once per permission result. Every observer is bound to this activity's lifecycle, so
     * each new value, and the latest one when an observer attaches, drives the matching handler.
     */
    private fun observeViewModel2() {
        viewModel.configLoaded.observe(this, createIntentObserver())
        viewModel.networkErrorEvent.observe(this, createLoadingObserver())
        viewModel.genericErrorEvent.observe(this, createErrorObserver())
        viewModel.navigationStep.observe(this, DeepLinkViewHelper.createNavigationObserver(this))
        viewModel.errorMessage.observe(this, createToastObserver())
        viewModel.unsupportedCountryFlag.observe(this, createStagingObserver())
        AppController.configReadyLiveData.observe(this, createRefreshObserver())

        viewModel.setUnRatedOrdersFlag(false)
    }

    private fun prepareAppController() {
        (application as? AppController)?.fetchRemoteConfig()
    }

    override fun onDestroy() {
        // Stopped in onPause, onStop and here; only the config-ready event below starts it again.
        SplashFlowManager.getInstance().stop()
        MessageBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @OnEvent(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun onFirebaseRemoteConfigInitEvent(firebaseRemoteConfigInitEvent: RemoteConfigReadyEvent) {
        Logger.log("onFirebaseRemoteConfigInitEvent")
        SplashFlowManager.getInstance().start()
    }

    private fun routeNextScreen(url: String?) {
        // A forced update blocks all routing: the dialog is shown and the method returns before
        // configLoaded is reset.
        val shouldShowUpdateDialog =
            AppController.cachedConfig
                ?.android
                ?.isForceUpdate == true

        if (shouldShowUpdateDialog) {
            showUpdateDialog()
            return
        }

        val routingState = LocaleProvider.getUserModel()

        // A non-blank link goes to handleDeepLink. Without one, the stored-user cases below are
        // checked in order, and each of the first three ends routing with its own return.
        if (!url.isNullOrBlank()) {
            handleDeepLink()
        } else {
            // Example: device id "", mobile null and id "" gives true; filling any one of the
            // three makes it false.
            val isNewUser =
                routingState.userDeviceId.isEmpty() &&
                        routingState.userMobile.isNullOrEmpty() &&
                        routingState.userId.isNullOrEmpty()

            if (isNewUser) {

                // In Delay launch mode a new user skips login through the view model instead of
                // going straight to the main screen.
                if (AppController.launchMode == LaunchMode.Delay) {
                    viewModel.skipLogin()
                    viewModel.configLoaded.value = false
                    return
                }

                DeepLinkViewHelper.openMainScreen(this, false)
                finish()
                viewModel.configLoaded.value = false
                return
            }

            // Device id and mobile are known but there is no token: the user is marked logged out
            // and sent to the main screen.
            if (
                routingState.userDeviceId.isNotEmpty() &&
                !routingState.userMobile.isNullOrEmpty() &&
                routingState.userToken.isEmpty()
            ) {
                OrderUtils.setUserLoggedIn(false)
                DeepLinkViewHelper.openMainScreen(this, false)
                finish()
                viewModel.configLoaded.value = false
                return
            }

            // A token with no device id triggers a mobile login instead.
            if (routingState.userDeviceId.isEmpty() &&
                routingState.userToken.isNotEmpty()
            ) {
                viewModel.loginWithMobile()
                viewModel.configLoaded.value = false
                return
            }

            // A non-guest with an invalid token is refreshed only when both the refresh token and
            // the device id are stored; otherwise the user is logged out. Guests go straight to
            // navigation resolution with a null argument.
            if (!GuestUserChecker.isGuest(LocaleProvider.getUserModel())) {
                if (!TokenValidator.isTokenValid()) {
                    if (routingState.userRefreshToken.isNotEmpty() &&
                        routingState.userDeviceId.isNotEmpty()
                    ) {
                        viewModel.activateAccount(
                            "",
                            routingState.userDeviceId,
                            routingState.userRefreshToken
                        )
                    } else {
                        OrderUtils.setUserLoggedIn(false)
                        DeepLinkViewHelper.openMainScreen(this, false)
                        finish()
                    }
                } else {
                    viewModel.loadUserNavigationData()
                }
            } else {
                viewModel.resolveNavigationStep(null)
            }
        }

        // Reached by the deep-link path and the last user cases; clearing the flag keeps LiveData
        // from redelivering true and routing a second time.
        viewModel.configLoaded.value = false
    }

    private fun handleDeepLink() {
        lifecycleScope.launch {
            // The lookup suspends inside lifecycleScope, so it is dropped if the activity is
            // destroyed before it returns.
            val activeAddress = viewModel.getActiveAddressUseCase.invoke().valueOrNull()

            if (activeAddress == null) {
                openAddressSelection()
            } else if (activeAddress.kind == ActivationKeys.CURRENT_LOCATION_KIND) {
                ConfirmLocationBottomSheet().apply {
                    setOnResultListener { location, success ->
                        if (location == null || !success) {
                            handleSkipDeepLinkLocation()
                        } else {
                            processDeepLink()
                        }
                    }
                    show(supportFragmentManager, ConfirmLocationBottomSheet::class.simpleName)
                }
            } else {
                processDeepLink()
            }
        }
    }

    private fun processDeepLink() {
        val currentLink = DeepLinkManager.getInstance().deepLinkUrl

        if (currentLink != null) {
            handleUrl(currentLink)
        }

        // Observed here so that an error while handling the link falls back to routeNextScreen
        // with whatever link is stored then.
        deepLinkViewModel.errorLiveData.observe(this) { hasErrors ->
            onDeepLinkErrorChanged(hasErrors)
        }
    }

    private fun onDeepLinkErrorChanged(hasErrors: Boolean) {
        if (hasErrors) {
            routeNextScreen(DeepLinkManager.getInstance().deepLinkUrl)
        }
    }

    private fun handleSkipDeepLinkLocation() {
        lifecycleScope.launch {
            // Clearing both the stored link and the intent data means the routeNextScreen call
            // below gets null and takes the stored-user cases instead of returning to
            // handleDeepLink.
            DeepLinkManager.getInstance().deepLinkUrl = null
            intent.data = null
            // A placeholder current-location address lets routing go on without a real location.
            val address = AddressModel(
                id = "TEMP_USER_ADDRESS",
                kind = "physical_location",
                title = getString(R.string.current_location, "")
            )
            viewModel.setActiveAddress(address)
            routeNextScreen(DeepLinkManager.getInstance().deepLinkUrl)
        }
    }

    private fun openAddressSelection() {
        val token = LocaleProvider.getUserModel().userToken

        // Users without a token pick a location on the map screen. Users with one choose from
        // their addresses in a bottom sheet, and the ADDRESS_CHOSEN result resumes
        // processDeepLink.
        if (token.isNullOrEmpty()) {
            val intent = Intent(
                this@SplashActivity,
                AddressMapsActivity::class.java
            ).apply {
                putExtra(
                    ActivationKeys.IS_GUEST_EXTRA,
                    GuestUserChecker.isGuest(LocaleProvider.getUserModel())
                )
                putExtra("OPEN_FROM", SplashActivity::class.java.simpleName)
            }

            // The class hash serves as the request code and is matched again in onActivityResult.
            startActivityForResult(
                intent,
                AddressMapsActivity::class.java.hashCode()
            )
        } else {
            val bottomSheet = AllUserAddressesBottomSheet()
            supportFragmentManager.setFragmentResultListener(AddressSheetNavigation.ADDRESS_CHOSEN, this) { _, _ -> processDeepLink() }
            bottomSheet.show(
                supportFragmentManager,
                SplashActivity::class.simpleName
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == AddressMapsActivity::class.java.hashCode()) {
            // Any result other than RESULT_OK, including backing out, is handled as skipping the
            // location.
            if (resultCode == RESULT_OK) processDeepLink()
            else handleSkipDeepLinkLocation()
        }
    }

    private fun showUpdateDialog() {

        val builder = DialogBuilder(
            this,
        )

        // With no negative button and no cancel, the positive button is the dialog's only action.
        updateDialog = builder
            .setLayout(R.layout.dialog_main_ui)
            .setTitle(getString(R.string.update_app))
            .setMessage(getString(R.string.update_app_msg))
            .setCancelable(false)
            .setNegativeButtonVisibility(View.GONE)
            .setPositiveText(getString(R.string.update))
            .setOnPositiveClick {
                openStore(it)
            }
            .build()

        updateDialog?.setCanceledOnTouchOutside(false)
        updateDialog?.show()
    }

    private fun openStore(view: View) {
        Intent(Intent.ACTION_VIEW, AppUtils.getStoreLink(this)).apply {
            setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(this)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of intent, such as in
        // handleIncomingIntent, see the newest launch data.
        setIntent(intent)
    }

    override fun onPause() {
        SplashFlowManager.getInstance().stop()
        super.onPause()
    }

    override fun onStop() {
        SplashFlowManager.getInstance().stop()
        super.onStop()
    }

    companion object {
        /**
         * Process-wide flags kept in the companion, so they outlive this activity instance and are
         * shared by every caller of these accessors.
         */
        private var skipRedirect = false
        private var deepLinkPending = false

        fun hasPendingDeepLink() = deepLinkPending

        fun setSkipRedirect(value: Boolean) {
            skipRedirect = value
        }

        fun setDeepLinkPending(value: Boolean) {
            deepLinkPending = value
        }
    }
}
