/*
 * Collects a mobile number for login, checks it against the selected country's pattern, and hands
 * it to LoginViewModel through the shared AppController.userModel. onCreate sets things up in a
 * fixed order: it registers with EventBus, applies the locale, inflates the binding, starts
 * loading countries, mirrors the selected-country flow into LiveData, reads the intent, then wires
 * listeners and observers. Switching language restarts the activity with the same intent and
 * carries the typed number in the "MOBILE_NUMBER" extra. What the skip button does depends on
 * AppController.appMode and on isSkipRegister, which the intent action sets and the statusFlag
 * observer clears.
 */
package com.norlaria.nanamarket.login

import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.dynamicdeeplink.view.DeepLinkViewHelper as DeepLinkHandler
import com.norlaria.nanamarket.login.viewmodel.LoginViewModel
import com.norlaria.nanamarket.utils.IntentExtras
import custom.ui.components.CEditText
import dagger.hilt.android.AndroidEntryPoint
import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity
import r8.ActivityMobaileNumberBinding
import events.HideKeyboardEvent
import extensions.onClick
import kotlinx.coroutines.launch
import locale.LanguageResolver as LocaleHelper
import locale.LocaleProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import nana.client.countries.boundaries.model.Country as CountryEntity
import session.SessionManager
import storage.UserStorage
import tracking.TrackingManager

/**
 * With a value given, Hilt makes the generated Hilt_MobileNumberActivity extend
 * DynamicLinkActivity, so this class gets that base class and also receives injection.
 */
@AndroidEntryPoint(DynamicLinkActivity::class)
class MobileNumberActivity : Hilt_MobileNumberActivity() {

    /**
     * Scoped to this activity and handed to the layout through binding.viewModel.
     */
    val viewModel: LoginViewModel by viewModels()
    lateinit var binding: ActivityMobaileNumberBinding

    /**
     * Read from the "switchAccount" extra. When true, btnNext skips the token and referral reset,
     * and the skip button is hidden.
     */
    private var isSwitchingAccount = false
    /**
     * Set only in initIntentData, when the action is SKIP_USER_NEED_REGISTER in Instant or Delay
     * mode. It is cleared when statusFlag emits true.
     */
    private var isSkipRegister = false
    /**
     * Keeps the user's referral code across the reset in btnNext. It stays "" when userModel had
     * none.
     */
    var referralCode: String = ""
    /**
     * When the "CANT_BACK_MOBILE_401" extra is true, back does nothing, because the inherited
     * handling is never invoked.
     */
    override fun onBackPressed() {
        if (!intent.getBooleanExtra("CANT_BACK_MOBILE_401", false))
            finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with unregister in onDestroy so the bus drops this instance when it is destroyed.
        EventBus.getDefault().register(this)
        // Runs before setContentView so the inflated strings use the applied locale.
        AppController.applyLocale(this)
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_mobaile_number)
        binding.viewModel = viewModel
        // Fills countriesResult, which showCountryChooser reads later.
        viewModel.getAllSupportedCountries()
        // The collection is cancelled with lifecycleScope. postValue feeds selectedCountry, and
        // createCountryObserver then copies each non-null value into binding.country.
        lifecycleScope.launch {
            viewModel.getSelectedCountryFlowUseCase().collect { result ->
                viewModel.selectedCountry.postValue(result)
            }
        }
        // Must come after setContentView, because it writes to binding.btnSkip and binding.mobile.
        initIntentData()
        setupListeners()
        observeViewModelData()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        TrackingManager.getInstance().release()
        super.onDestroy()
    }

    /**
     * Delivered on the main thread through the EventBus registration made in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHideKeyboardEvent(hideKeyboardEvent: HideKeyboardEvent) {
        val editText = findViewById<View>(R.id.mobile) as CEditText?
        throw NullPointerException()
    }

    /**
     * Resets "isUserVoteBefore", then matches prefix plus typed text against the country's regex
     * as a full match. For example, prefix "+1" and text "5551234" give "+15551234". With no
     * country the pattern is empty, which matches only an empty string, so the check fails.
     */
    private fun submitMobileNumber() {
        AppController.preferences.edit().putBoolean("isUserVoteBefore", false).apply()
        val phoneValidator = Regex(binding.country?.regex ?: "")
        val fullNumber = binding.country?.phonePrefix + binding.mobile.text
        if (binding.mobile.text.toString() != null && binding.mobile.text
                .toString() != "" && phoneValidator.matches(fullNumber)
        ) {
            registerUser(fullNumber)
        } else {
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.please_enter_mobile_right), Toast.LENGTH_SHORT
            ).show()
            // The red border stays until the next edit, when onTextChanged sets it back to gray.
            binding.mobileContainer.setBackgroundResource(R.drawable.round_siede_border_bottom_theme_red)
        }
    }

    /**
     * Re-applies any chosen language, then stores the number on userModel. That store must happen
     * before loginWithMobile, which reads it from there.
     */
    private fun registerUser(phoneNumber: String) {
        if (IntentExtras.choosedLanguage != null) {
            AppController.userModel.language = IntentExtras.choosedLanguage
            AppController.userModel = AppController.userModel.apply { language = IntentExtras.choosedLanguage }
            LocaleHelper.setLocale(
                this@MobileNumberActivity,
                IntentExtras.choosedLanguage
            )
        }
        // The view model sends the stored user's mobile with the device's id and versions.
        AppController.userModel = AppController.userModel.apply { userMobile = phoneNumber }
        viewModel.loginWithMobile()
    }

    private fun setupListeners() {
        // The code label, arrow and flag all open the same chooser.
        binding.zipCode.onClick { showCountryChooser() }
        binding.ivArrow.onClick { showCountryChooser() }
        binding.ivFlag.onClick { showCountryChooser() }

        // Returns true only for Done, which consumes that action. Other IME actions fall through
        // to the default handling.
        binding.mobile.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            val isDone = actionId == EditorInfo.IME_ACTION_DONE
            if (isDone) submitMobileNumber()
            isDone
        }
        binding.btnNext.setOnClickListener {
            // For a fresh login, not an account switch: clears the token, marks switching in
            // UserStorage, saves the user id, re-applies the language, then writes the saved
            // referral code back onto userModel.
            if (!this.isSwitchingAccount) {
                val currentRef = AppController.userModel.referralCode
                if (currentRef != null) {
                    referralCode = currentRef
                }
                AppController.userModel.userToken = ""
                UserStorage.setSwitchingAccount(true)
                UserStorage.saveUserId(AppController.userModel.userId)
                AppController.userModel.language = IntentExtras.choosedLanguage
                AppController.userModel = AppController.userModel.apply { language = IntentExtras.choosedLanguage }
                LocaleHelper.setLocale(
                    this@MobileNumberActivity,
                    IntentExtras.choosedLanguage
                )
                AppController.userModel.referralCode = referralCode
            }
            this.submitMobileNumber()
        }
        binding.btnSkip.setOnClickListener {
            // With Instant or Delay mode and no skip-register intent, the preference is cleared
            // and skipLogin runs. In Normal mode the session is cleared and completeSkipLogin
            // runs. Any other case, including Instant mode opened by the skip-register action,
            // acts like back.
            when {
                (AppController.appMode == AppMode.Instant || AppController.appMode == AppMode.Delay) && !isSkipRegister -> {
                    AppController.preferences.edit()
                        .putBoolean("SKIP_USER_NEED_REGISTER", false).apply()
                    viewModel.skipLogin()
                }

                AppController.appMode == AppMode.Normal -> {
                    SessionManager.getInstance().clearSession()
                    AppController.preferences.edit().putBoolean("isUserVoteBefore", false).apply()
                    viewModel.completeSkipLogin()
                }

                else -> {
                    onBackPressed()
                }
            }
        }
        binding.btnLanguage.setOnClickListener {

            // Toggles the language. Any value other than "ar", null included, switches to "ar".
            if (IntentExtras.choosedLanguage.equals("ar", ignoreCase = true)) {
                IntentExtras.choosedLanguage = "en"
                AppController.userModel.language = "en"
                AppController.userModel = AppController.userModel.apply { language = "en" }
                LocaleHelper.setLocale(this@MobileNumberActivity, "en")
            } else {
                AppController.userModel.language = "ar"
                IntentExtras.choosedLanguage = "ar"
                AppController.userModel = AppController.userModel.apply { language = "ar" }
                LocaleHelper.setLocale(this@MobileNumberActivity, "ar")
            }

            // The locale is re-applied and countries are reloaded so their names follow the new
            // language before the restart.
            AppController.applyLocale(this)
            viewModel.getAllSupportedCountries()
            restartWithMobileNumber()
        }
        // All three callbacks are overridden without calling super, so the only effect of an edit
        // is the border reset.
        binding.mobile.addTextChangedListener(object : PhoneNumberFormattingTextWatcher() {
                override fun onTextChanged(
                    charSequence: CharSequence, i: Int,
                    i1: Int, i2: Int
                ) {
                    // Any edit clears the red error border set by submitMobileNumber.
                    binding.mobileContainer.setBackgroundResource(R.drawable.round_siede_border_bottom_gray)
                }

                // Left empty so the inherited number formatting does not run
                override fun afterTextChanged(editable: Editable) {
                }

                override fun beforeTextChanged(
                    charSequence: CharSequence, i: Int,
                    i1: Int, i2: Int
                ) {
                }
            })
    }

    private fun initIntentData() {
        // Replaces userModel from LocaleProvider on every create, so in-memory changes from an
        // earlier instance are dropped.
        AppController.userModel = LocaleProvider.getUserModel()
        isSwitchingAccount = intent.getBooleanExtra("switchAccount", false)

        // Also requires Instant or Delay mode; otherwise the action is ignored and the button
        // keeps its normal text.
        if (intent.action != null && intent.action == "SKIP_USER_NEED_REGISTER" &&
            ((AppController.appMode == AppMode.Instant ||
                    AppController.appMode == AppMode.Delay))
        ) {
            isSkipRegister = true
            binding.btnSkip.text = getString(R.string.return_back)
        }
        // Restores the number carried over by restartWithMobileNumber. The extra is then
        // overwritten with "", so the same intent yields "" rather than the old number on a later
        // restart.
        if (intent.getStringExtra("MOBILE_NUMBER") != null) {
            binding.mobile.setText(
                intent.getStringExtra("MOBILE_NUMBER")
            )
            intent.putExtra("MOBILE_NUMBER", "")
        }
        // Resolved again on each create, overriding whatever IntentExtras held before.
        IntentExtras.choosedLanguage = LocaleHelper.resolve(this)
        AppController.userModel = AppController.userModel.apply { language = IntentExtras.choosedLanguage }
        LocaleHelper.setLocale(
            this@MobileNumberActivity,
            IntentExtras.choosedLanguage
        )
        // Hidden so that switching accounts cannot fall back to a skip-login path.
        if (isSwitchingAccount) binding.btnSkip.visibility = View.GONE
    }

    private fun observeViewModelData() {
        viewModel.errorMessage.observe(this, createErrorObserver())
        viewModel.navigationReady.observe(this, createLoggedInObserver())
        viewModel.selectedCountry.observe(this, createCountryObserver())
        // Navigation steps are handled by the deep-link helper's observer.
        viewModel.navigationStep.observe(this, DeepLinkHandler.createNavigationObserver(this))
        viewModel.statusFlag.observe(this, createSkipRegisterObserver())
    }

    private fun createSkipRegisterObserver(): Observer<Boolean> {
        return Observer { clear ->
            if (clear) isSkipRegister = false
        }
    }

    /**
     * Sets the flag back to false so one login is handled once. In skip-register mode, the
     * preference is set to true only when userModel already has a user name.
     */
    private fun createLoggedInObserver(): Observer<Boolean> {
        return Observer { isLoggedIn ->
            if (isLoggedIn) {
                viewModel.navigationReady.setValue(false)
                if (isSkipRegister && (AppController.appMode == AppMode.Instant || AppController.appMode == AppMode.Delay)) {
                    if (!AppController.userModel.userName.isNullOrEmpty())
                        AppController.preferences.edit()
                            .putBoolean("SKIP_USER_NEED_REGISTER", true).apply()
                }
            }
        }
    }

    /**
     * Null emissions are ignored, so the last shown country stays bound.
     */
    private fun createCountryObserver(): Observer<CountryEntity?> {
        return Observer { country ->
            if (country != null) binding.country = country
        }
    }

    /**
     * Null or blank messages produce no toast.
     */
    private fun createErrorObserver(): Observer<String?> {
        return Observer { errorMessage ->
            if (errorMessage != null && !errorMessage.isBlank())
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens only when more than one country is loaded. With one or none, the tap does nothing.
     */
    private fun showCountryChooser() {
        if (viewModel.countriesResult.value != null && viewModel.countriesResult.value!!.size > 1) {
            val countryFragment = ChooseCountryFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList(
                "COUNTRIES_EXTRA",
                viewModel.countriesResult.value as ArrayList<CountryEntity>
            )
            countryFragment.arguments = bundle
            countryFragment.show(
                this.supportFragmentManager,
                "ChooseCountryFragment"
            )
        }
    }

    /**
     * Restarts by reusing the current intent. An empty field leaves the existing "MOBILE_NUMBER"
     * extra as it is, and finish runs before the new start.
     */
    fun restartWithMobileNumber() {
        val updateRestart = intent
        if (binding.mobile.text.toString().length > 0)
            updateRestart.putExtra("MOBILE_NUMBER", binding.mobile.text.toString())
        finish()
        startActivity(updateRestart)
    }
}
