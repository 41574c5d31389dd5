/*
 * Runs the screen where a user types a four-digit activation code sent to their mobile number, and
 * manages the waiting periods before the code can be requested again by SMS or by phone call.
 * onCreate reads the intent and the stored user model, wires the listeners, then subscribes to
 * LiveData from LoginViewModel and MainUserViewModel. Those observers record each resend attempt
 * and start the matching countdown. Each deadline is stored in shared preferences as an absolute
 * time, so reopening the screen resumes the remaining time instead of restarting it.
 * updateResendState and the three countdown methods share the call and SMS flags, timers and
 * handlers, and check isForeground so they skip view updates while the screen is stopped.
 */
package com.norlaria.nanamarket.login

import events.AddItemEvent2
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.Toast
import guest.GuestUserChecker
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import org.greenrobot.eventbus.Subscribe
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.chat.CustomerSupportActivity
import com.norlaria.nanamarket.dynamicdeeplink.view.DeepLinkViewHelper
import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity
import com.norlaria.nanamarket.login.viewmodel.LoginViewModel
import com.norlaria.nanamarket_v2.enities.BaseItem
import com.norlaria.nanamarket_v2.presentation.user.MainUserViewModel
import dagger.hilt.android.AndroidEntryPoint
import logging.Logger
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt
import org.greenrobot.eventbus.ThreadMode
import r8.ActivityActivationTwoBinding as ActivityActivationBinding
import locale.LocaleProvider
import utils.ActivationKeys
import ya.KeyboardAction
import ya.applyKeyboardAction
import ya.navigateToSplash

/**
 * Hilt's generated Hilt_ActivationActivity extends DynamicLinkActivity, so this screen inherits
 * that base class while the by viewModels() delegates below receive Hilt-provided view models.
 */
@AndroidEntryPoint(DynamicLinkActivity::class)
class ActivationActivity : Hilt_ActivationActivity() {
    /**
     * Assigned in onCreate; because it is lateinit, any use before setContentView runs would
     * throw.
     */
    lateinit var binding: ActivityActivationBinding
    val loginViewModel: LoginViewModel by viewModels()
    val mainUserViewModel: MainUserViewModel by viewModels()

    // State variables
    var isForeground = false
        /**
         * Only this class can write it: it is true between onResume and onStop, and every
         * countdown finish callback checks it before touching views.
         */
        private set

    /**
     * Shared by the initial countdown and the SMS countdown, and startSmsCountdown replaces it; a
     * finishing timer posts through whichever handler is current when it finishes.
     */
    var countdownHandler: Handler? = null
        private set
    var callCountdownHandler: Handler? = null
        private set
    /**
     * Only the text watcher sets this, once the field reaches four characters; submitCode sends
     * this value rather than reading the field again.
     */
    var enteredCode = ""
    /**
     * Set when the initial or SMS countdown finishes; onResume reads it to hide the error message.
     */
    var timerExpired = false
    private var fromProfileScreen = false
    private var profileMobileNumber = ""
    private var currentMobileNumber = ""
    private var localMobileNumber = ""
    private var language = ""
    /**
     * Upper limit on call resends, compared with the stored call count; onCreate sets it to zero
     * for one country so that the call option counts as used up.
     */
    private var maxCallAttempts = AppController.maxCallCount
    private var initialCountDownTimer: CountDownTimer? = null
    private var callCountDownTimer: CountDownTimer? = null
    private var smsCountDownTimer: CountDownTimer? = null
    private val sourceScreen = "onboarding"

    companion object {
        /**
         * NEW_TASK together with CLEAR_TASK removes every activity already in the task, so
         * pressing back from here cannot return to the screen that started it.
         */
        fun start2(context: Context, fromSplash: Boolean) {
            val intent = Intent(context, ActivationActivity::class.java).apply {
                putExtra("comeFromSplashOrMobileScreen", fromSplash)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            context.startActivity(intent)
        }
    }

    // Lifecycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppController.applyLocale(this)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_activation_two)
        binding.loginViewModel = loginViewModel

        // For the country whose code matches country_code_egypt, no call attempts are allowed and
        // the call option is hidden. With a limit of zero, any non-negative call count already
        // meets it, so only the SMS side decides whether all resends are used up.
        if (loginViewModel.getCurrentSelectCountry()?.countryCode == getString(R.string.country_code_egypt)) {
            maxCallAttempts = 0
            binding.callOptionLayout.visibility = View.GONE
        }

        // The order matters: initializeFromIntent relies on the binding and view model set above,
        // and it starts the first countdown before the listeners and observers are attached.
        initializeFromIntent()
        setupListeners()
        observeViewModelData()
    }

    override fun onResume() {
        super.onResume()

        // initializeFromIntent captures language; if the stored user language changed while this
        // screen was away, the activity restarts so its strings reload in the new locale.
        val actualLanguage =  language
        if (actualLanguage != LocaleProvider.getUserModel().language){
            restartActivity()
        }
        isForeground = true
        // A countdown that finished while the screen was stopped skipped its view updates; this at
        // least clears the error message when the screen returns.
        if (timerExpired) {
            binding.errorMessage.visibility = View.INVISIBLE
        }
    }

    override fun onStop() {
        isForeground = false
        super.onStop()
    }

    override fun onDestroy() {
        // Cancelling stops onTick callbacks that would otherwise keep writing into the binding
        // after the activity is gone.
        initialCountDownTimer?.cancel()
        callCountDownTimer?.cancel()
        smsCountDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * EventBus delivers this on the main thread, so the handler can apply the locale and recreate
     * the activity directly; the event payload is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onUpdateNewLanguageEvent(addItemEvent: AddItemEvent2) {
        AppController.applyLocale(this)
      restartActivity()
    }


    // Observer Handlers
    private fun createCallObserver(): Observer<BaseItem?> = Observer {

        // Record call attempt
        val userObject = LocaleProvider.getUserModel()
        // Each emission of activeAddressState counts as one call attempt. The count is read,
        // incremented and saved back, so updateResendState can compare it with maxCallAttempts.
        userObject.countUserCallCount = userObject.countUserCallCount + 1
        LocaleProvider.saveUserModel(userObject)
        // Set new call time
        val newCallTime = Calendar.getInstance()
        // The deadline is absolute clock time. With a two-minute delay and the clock at 1,000,000
        // ms, it becomes 1,000,000 + 2 * 60 * 1,000 = 1,120,000 ms; startCallCountdown later
        // subtracts the current time from it.
        val callCountdown = newCallTime.timeInMillis + AppController.resendDelayMinutes * 60 * 1_000
        AppController.preferences.edit()
            .putLong(ActivationKeys.callTimeKey, callCountdown)
            .apply()

        startCallCountdown()
    }

    /**
     * Each emission of selectedAddressState counts as one SMS send. It shows the progress
     * indicator and takes the number in use from the profile extra or the stored user. It then
     * increments and saves the SMS count and stores a deadline of now plus the resend delay before
     * startSmsCountdown runs.
     */
    private fun createSmsObserver(): Observer<BaseItem?> = Observer {


        binding.smsSendProgress.visibility = View.VISIBLE

        currentMobileNumber = if(fromProfileScreen)
            profileMobileNumber
        else
            LocaleProvider.getUserModel().userMobile ?: ""

        // Record SMS attempt
        val userObject = LocaleProvider.getUserModel()
        userObject.countUserSmsCount = userObject.countUserSmsCount + 1
        LocaleProvider.saveUserModel(userObject)

        // Set new SMS time
        val newResendTime = Calendar.getInstance()
        // The stored value is an end time, not a duration, which is why the countdown and
        // updateResendState subtract the current time when they read it.
        val smsCountdownDuration = newResendTime.timeInMillis + AppController.resendDelayMinutes * 60 * 1_000
        AppController.preferences.edit()
            .putLong(ActivationKeys.smsTimeKey, smsCountdownDuration)
            .apply()
        startSmsCountdown()
    }

    /**
     * When navigationReady becomes true the screen closes with the open animation; setting it back
     * to false afterwards keeps LiveData from delivering true again to a later observer.
     */
    private fun createAuthObserver(): Observer<Boolean> = Observer {
        if (it) {
            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_open_scale)
            finish()
            loginViewModel.navigationReady.value = false
        }
    }

    /**
     * A true refreshRequest from MainUserViewModel starts loading the user navigation data; false
     * is ignored.
     */
    private fun createSyncObserver(): Observer<Boolean> = Observer { isSyncUser ->
        if (isSyncUser)
            loginViewModel.loadUserNavigationData()
    }

    /**
     * Only non-null, non-blank messages are shown, so clearing errorMessage with null or an empty
     * string produces no toast.
     */
    private fun createToastObserver(): Observer<String?> = Observer {
        when {
            it != null && !it.isBlank() -> Toast.makeText(
                this,
                it,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The emitted value is ignored: every emission turns on the loading flag and calls
     * getCurrentSkipActiveAddressAndSync.
     */
    private fun createNewCodeObserver(): Observer<Boolean?> = Observer {
        loginViewModel.isLoading.set(true)
        loginViewModel.getCurrentSkipActiveAddressAndSync()
    }

    /**
     * Works out both resend options from the stored deadlines and counts. Throughout this class,
     * isDataLoading changes together with the call option and isAddressLoading together with the
     * SMS option; true goes with a dimmed subtitle and false with full colour. When a deadline key
     * is missing, the default is a bare duration, so end minus now is far below zero and that
     * waiting period counts as over.
     */
    private fun updateResendState() {
        binding.errorMessage.visibility = View.INVISIBLE

        val now = Calendar.getInstance().timeInMillis
        val callEnd = AppController.preferences.getLong(ActivationKeys.callTimeKey, (AppController.resendDelayMinutes * 60 * 1_000).toLong())
        val smsEnd = AppController.preferences.getLong(ActivationKeys.smsTimeKey, (AppController.resendDelayMinutes * 60 * 1_000).toLong())

        val timeCallLeft = callEnd - now
        val timeSmsLeft = smsEnd - now

        // All resend options used up
        if (timeCallLeft < 0 && timeSmsLeft < 0 &&
            LocaleProvider.getUserModel().countUserCallCount >= maxCallAttempts &&
            LocaleProvider.getUserModel().countUserSmsCount >= AppController.maxSmsCount)
        {
            // Both waiting periods are over and both counts are at their limits, so the message is
            // shown, both subtitles are dimmed to half alpha, both timers are hidden and both
            // flags stay true.
            binding.arrowsMessage.visibility = View.VISIBLE
            loginViewModel.isAddressLoading.set(false)
            loginViewModel.isDataLoading.set(true)
            val primaryColor = Color.parseColor(AppController.primaryCounter.primaryColor())
            binding.callSubtitle.setTextColor(primaryColor.withAlpha(0.50f))
            binding.callTimer.visibility = View.INVISIBLE
            loginViewModel.isAddressLoading.set(true)
            binding.smsSubtitle.setTextColor(primaryColor.withAlpha(0.50f))
            binding.smsTimer.visibility = View.INVISIBLE
            return
        }

        // Call button state
        if (timeCallLeft > 0) {
            // The waiting period is still running, so the option stays dimmed and its countdown
            // resumes. startCallCountdown calls back here only when its own remaining time is not
            // positive, so the two methods stop calling each other once the deadline passes.
            binding.callTimer.visibility = View.VISIBLE
            val primaryColor = Color.parseColor(AppController.primaryCounter.primaryColor())
            binding.callSubtitle.setTextColor(primaryColor.withAlpha(0.50f))
            loginViewModel.isDataLoading.set(true)
            startCallCountdown()
        } else {
            // The waiting period is over: the option is enabled again only while the call count is
            // below maxCallAttempts; otherwise it stays dimmed.
            binding.callTimer.visibility = View.INVISIBLE
            if (LocaleProvider.getUserModel().countUserCallCount < maxCallAttempts) {
                loginViewModel.isDataLoading.set(false)
                binding.callSubtitle.setTextColor(Color.parseColor(AppController.primaryCounter.primaryColor()))
            } else {
                loginViewModel.isDataLoading.set(true)
                binding.callSubtitle.setTextColor(Color.parseColor(AppController.primaryCounter.primaryColor()).withAlpha(0.50f))
            }
        }

        // SMS button state
        if (timeSmsLeft > 0) {
            // The SMS option follows the same rules as the call option, using the SMS deadline,
            // the SMS count and AppController.maxSmsCount.
            binding.smsTimer.visibility = View.VISIBLE
            val primaryColor = Color.parseColor(AppController.primaryCounter.primaryColor())
            binding.smsSubtitle.setTextColor(primaryColor.withAlpha(0.50f))
            loginViewModel.isAddressLoading.set(true)
            startSmsCountdown()
        } else {
            binding.smsTimer.visibility = View.INVISIBLE
            if (LocaleProvider.getUserModel().countUserSmsCount < AppController.maxSmsCount) {
                loginViewModel.isAddressLoading.set(false)
                binding.smsSubtitle.setTextColor(Color.parseColor(AppController.primaryCounter.primaryColor()))
            } else {
                loginViewModel.isAddressLoading.set(true)
                binding.smsSubtitle.setTextColor(Color.parseColor(AppController.primaryCounter.primaryColor()).withAlpha(0.50f))
            }
        }
    }

    // Countdown Timer Logic
    private fun startInitialCountdown() {
        // A deadline of now plus the resend delay is stored under timerStartKey on the first run
        // only. Later runs reuse it, so reopening the screen continues the same countdown instead
        // of starting a new one.
        if (AppController.preferences.getBoolean(ActivationKeys.firstRunKey, true)) {
            AppController.preferences.edit().putBoolean(ActivationKeys.firstRunKey, false).apply()
            AppController.preferences.edit()
                .putLong(ActivationKeys.timerStartKey, Calendar.getInstance().timeInMillis + AppController.resendDelayMinutes * 60 * 1_000)
                .apply()
        }

        val tEnd = AppController.preferences.getLong(ActivationKeys.timerStartKey, (AppController.resendDelayMinutes * 60 * 1_000).toLong())
        val tStart = Calendar.getInstance().timeInMillis
        // Example: a stored end of 1,120,000 ms read at 1,030,000 ms leaves 90,000 ms, which the
        // ticks display as 01:30.
        val availableTime = tEnd - tStart
        Logger.log("timeEllapse: tStart - tEnd= tStart $tEnd-tEnd $tStart")

        // While the initial wait runs, both resend options are disabled and both timers and the
        // sent row are hidden; only remainingTime ticks.
        if (availableTime > 0) {
            loginViewModel.isDataLoading.set(true)
            loginViewModel.isAddressLoading.set(true)
            binding.callTimer.visibility = View.INVISIBLE
            binding.smsTimer.visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.sentLinearLayout).visibility = View.INVISIBLE

            countdownHandler = Handler()
            initialCountDownTimer?.cancel()
            initialCountDownTimer = object : CountDownTimer(availableTime, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Minutes and seconds come from integer division. For 125,000 ms, 125000 /
                    // 60000 = 2 and (125000 % 60000) / 1000 = 5, displayed as 02:05; the fixed
                    // English locale keeps the digit format the same whatever the app language is.
                    binding.remainingTime.text = String.format(
                        Locale("en"),
                        "%02d:%02d",
                        millisUntilFinished / 60000,
                        (millisUntilFinished % 60000) / 1000
                    )
                }

                override fun onFinish() {
                    // The flag is set even when the posted block below skips its view updates
                    // because the activity is stopped.
                    timerExpired = true
                    countdownHandler?.post {
                        // The views are enabled again only when the screen is in the foreground;
                        // if it is stopped, these updates are skipped and this timer does not
                        // repeat them.
                        if (!Thread.interrupted() && isForeground) {
                            binding.errorMessage.visibility = View.INVISIBLE
                            loginViewModel.isAddressLoading.set(false)
                            binding.smsSubtitle.setTextColor(
                                Color.parseColor(
                                    AppController.primaryCounter.primaryColor()
                                )
                            )
                            binding.smsTimer.visibility = View.INVISIBLE
                            loginViewModel.isDataLoading.set(false)
                            binding.callSubtitle.setTextColor(
                                Color.parseColor(
                                    AppController.primaryCounter.primaryColor()
                                )
                            )
                            binding.smsTimer.visibility = View.INVISIBLE
                        }
                    }
                }
            }.start()
        } else {
            // The initial wait is already over, so the screen goes straight to the state of each
            // option, worked out from the stored deadlines and counts.
            binding.errorMessage.visibility = View.INVISIBLE
            updateResendState()
        }
    }

    /**
     * Counts down what is left of the stored call deadline. The option is disabled first in every
     * case. A positive remainder starts a ticking timer whose finish refreshes the state; any
     * other remainder goes straight to updateResendState to decide whether the option can be used
     * again.
     */
    private fun startCallCountdown() {
        val tStart = AppController.preferences.getLong(ActivationKeys.callTimeKey, (AppController.resendDelayMinutes * 60 * 1_000).toLong()) -
                Calendar.getInstance().timeInMillis
        binding.errorMessage.visibility = View.INVISIBLE

        callCountdownHandler = Handler()
        loginViewModel.isDataLoading.set(true)
        binding.callSubtitle.setTextColor(
            Color.parseColor(AppController.primaryCounter.primaryColor()
            ).withAlpha(0.50f))
        binding.edittextActivation.requestFocus()

        if (tStart > 0) {
            binding.callTimer.visibility = View.VISIBLE
            // Any earlier call timer is cancelled before it is replaced, so repeated calls do not
            // leave two timers writing to callTimer.
            callCountDownTimer?.cancel()
            callCountDownTimer = object : CountDownTimer(tStart, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    binding.callTimer.text = String.format(
                        Locale("en"),
                        "%02d:%02d",
                        millisUntilFinished / 60000,
                        (millisUntilFinished % 60000) / 1000
                    )
                }

                override fun onFinish() {
                    callCountdownHandler?.post {
                        if (!Thread.interrupted() && isForeground) {
                            binding.callTimer.visibility = View.INVISIBLE
                            updateResendState()
                        }
                    }
                }
            }.start()
        } else {
            updateResendState()
        }
    }

    /**
     * Works like startCallCountdown but for SMS, using smsTimeKey, smsCountDownTimer and
     * countdownHandler; it also sets timerExpired when the timer finishes.
     */
    private fun startSmsCountdown() {
        val tStart = AppController.preferences.getLong(ActivationKeys.smsTimeKey, (AppController.resendDelayMinutes * 60 * 1_000).toLong()) -
                Calendar.getInstance().timeInMillis
        binding.errorMessage.visibility = View.INVISIBLE

        countdownHandler = Handler()
        loginViewModel.isAddressLoading.set(true)
        binding.smsSubtitle.setTextColor(
            Color.parseColor(AppController.primaryCounter.primaryColor()
            ).withAlpha(0.50f))

        if (tStart > 0) {
            binding.smsTimer.visibility = View.VISIBLE
            binding.edittextActivation.requestFocus()
            smsCountDownTimer?.cancel()
            smsCountDownTimer = object : CountDownTimer(tStart, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    binding.smsTimer.text = String.format(
                        Locale("en"),
                        "%02d:%02d",
                        millisUntilFinished / 60000,
                        (millisUntilFinished % 60000) / 1000
                    )
                }

                override fun onFinish() {
                    timerExpired = true
                    countdownHandler?.post {
                        if (!Thread.interrupted() && isForeground) {
                            binding.callTimer.visibility = View.INVISIBLE
                            updateResendState()
                        }
                    }
                }
            }.start()
        } else {
            updateResendState()
        }
    }

    // Initialization Methods
    private fun initializeFromIntent() {
        // Stored here so that onResume can detect a language change made elsewhere.
        language = LocaleProvider.getUserModel().language
        val intent = intent
        // The profile flag and the number both come from the intent; if the number extra is
        // missing, profileMobileNumber stays empty.
        if (intent.getBooleanExtra(ActivationKeys.fromProfileKey, false)) {
            fromProfileScreen = intent.getBooleanExtra(ActivationKeys.fromProfileKey, false)
            if (intent.getStringExtra(ActivationKeys.profileMobileKey) != null){
                profileMobileNumber = intent.getStringExtra(ActivationKeys.profileMobileKey) ?: ""
            }
            Logger.log("mobileNumberFromProfileScreen > $profileMobileNumber")
        }
        currentMobileNumber = LocaleProvider.getUserModel().userMobile ?: ""

        // When the screen is opened from the profile, the stored user's mobile is overwritten with
        // the profile number, so the lines below and later observers read that number.
        if (fromProfileScreen){
            val userObject = LocaleProvider.getUserModel()
            userObject.userMobile = profileMobileNumber
            LocaleProvider.saveUserModel(userObject)
        }

        // Because of the !!, a null stored mobile throws here. An empty one skips the prefix
        // handling and leaves the phone text unchanged.
        if (!LocaleProvider.getUserModel().userMobile!!.equals(
                "",
                true
            )
        ) {
            val countryPhonePrefix =
                loginViewModel.getCurrentSelectCountry()?.phonePrefix ?: ""
            // Example: with phonePrefix "+12" and stored mobile "+125551234", the substring from
            // index 3 is "5551234". That value is shown after displayedPhonePrefix and kept for
            // the edit-number button. A number that does not start with the prefix leaves
            // localMobileNumber empty.
            if (LocaleProvider.getUserModel().userMobile?.startsWith(countryPhonePrefix)!!) {
                val localPhoneWithoutPrefix =
                    LocaleProvider.getUserModel().userMobile?.substring(
                        countryPhonePrefix.length, LocaleProvider.getUserModel().userMobile?.length ?: 0
                    )
                localMobileNumber = localPhoneWithoutPrefix ?: ""
                binding.phoneNumberText.text =
                    (loginViewModel.getCurrentSelectCountry()?.displayedPhonePrefix ?: "") + localMobileNumber
            }
        }

        // Both resend options start disabled and grey; startInitialCountdown below decides when
        // they open.
        loginViewModel.isAddressLoading.set(true)
        loginViewModel.isDataLoading.set(true)
        binding.smsSubtitle.setTextColor(ContextCompat.getColor(this, R.color.black_38))
        binding.callSubtitle.setTextColor(ContextCompat.getColor(this, R.color.black_38))

        applyKeyboardAction(
            this,
            binding.edittextActivation,
            KeyboardAction.SHOW_KEYBOARD
        )
        startInitialCountdown()
    }



    /**
     * Recreates the screen by finishing it and starting the same intent again, so extras such as
     * the profile flag are kept; the zero transitions turn off the animation when leaving and when
     * opening.
     */
    fun restartActivity() {
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    /**
     * Changes only the alpha channel. An opaque colour has alpha 255, and 255 * 0.5 = 127.5, which
     * rounds to 128.
     */
    fun Int.withAlpha(alpha: Float): Int {
        return Color.argb(
            (Color.alpha(this) * alpha).roundToInt(),
            Color.red(this),
            Color.green(this),
            Color.blue(this)
        )
    }

    // Event Handlers
    private fun submitCode() {
        // The length check reads the field, but the code sent is enteredCode, saved earlier by the
        // text watcher; a shorter entry only gets a toast.
        if (binding.edittextActivation.text.length == 4) {
            applyKeyboardAction(
                this,
                binding.edittextActivation,
                KeyboardAction.HIDE_KEYBOARD
            )
            loginViewModel.activateAccount(
                enteredCode,
                LocaleProvider.getUserModel().userDeviceId,
                ""
            )
        } else {
            Toast.makeText(
                applicationContext,
                getString(R.string.enter_code_4_char),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun setupListeners() {
        // The IME done key submits the code and consumes the event; other actions return false so
        // their default handling still runs.
        binding.edittextActivation.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    Logger.log("Enter sendVierfcationCodeAction pressed")
                    submitCode()
                    true
                }
                else -> false
            }
        }

        binding.closeButton.setOnClickListener {
            finish()
        }

        // From onboarding, the unrated-orders flag is cleared and the user returns to the splash
        // screen with the local number, without its prefix; from the profile, the screen simply
        // closes.
        binding.btnEditMobileNumber.setOnClickListener {
            if (!fromProfileScreen){
                loginViewModel.setUnRatedOrdersFlag(false)
                navigateToSplash(mobileNumber = localMobileNumber)
                finish()
            } else {
                finish()
            }
        }

        binding.edittextActivation.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                Logger.log("beforeTextChanged > count = $count")
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Logger.log("onTextChanged > count = $count")
                Logger.log("onTextChanged > s = ${s.length}")
                // Reaching exactly four characters submits the code automatically, so the user
                // does not need to press send; any later edit that brings the length back to four
                // submits again.
                if (s.length == 4) {
                    enteredCode = binding.edittextActivation.text.toString()
                    submitCode()
                }
            }
        })

        binding.sendButton.setOnClickListener {
            submitCode()
        }

        // Tapping the SMS option only shows its timer and asks the view model for a resend;
        // createSmsObserver records the attempt and the deadline.
        binding.smsSubtitle.setOnClickListener {
            binding.smsTimer.visibility = View.VISIBLE
            loginViewModel.verifyDeviceLink()
        }

        // In the same way, the call option only shows its timer and requests a call;
        // createCallObserver does the counting and stores the deadline.
        binding.callSubtitle.setOnClickListener {
            binding.callTimer.visibility = View.VISIBLE
            loginViewModel.requestDeviceVerification()
        }

        // Guests get no response. A user with a guestId opens in-app support, tagged with the
        // onboarding source screen; otherwise the dialer opens with the support number, and
        // ACTION_DIAL leaves placing the call to the user.
        binding.contactBtnHeader.setOnClickListener {
            if (!GuestUserChecker.isGuest(LocaleProvider.getUserModel())) {
                if (!LocaleProvider.getUserModel().guestId.isNullOrEmpty()){
                    val intent = Intent(this,CustomerSupportActivity::class.java)
                    intent.putExtra(ActivationKeys.sourceScreenKey,sourceScreen)
                    startActivity(intent)
                } else {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + ActivationKeys.supportPhoneNumber)
                    startActivity(intent)
                }
            }
        }

        // Behaves exactly like the contact header button.
        binding.callBtnHeader.setOnClickListener {
            if (!GuestUserChecker.isGuest(LocaleProvider.getUserModel())) {
                if (!LocaleProvider.getUserModel().guestId.isNullOrEmpty()){
                    val intent = Intent(this,CustomerSupportActivity::class.java)
                    intent.putExtra(ActivationKeys.sourceScreenKey,sourceScreen)
                    startActivity(intent)
                } else {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + ActivationKeys.supportPhoneNumber)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Every observer is bound to this activity's lifecycle, so they detach on destroy and a
     * restarted activity attaches new ones; LiveData delivers its latest value again to each new
     * observer.
     */
    private fun observeViewModelData() {
        loginViewModel.navigationReady.observe(this, createAuthObserver())
        loginViewModel.selectedAddressState.observe(this, createSmsObserver())
        loginViewModel.activeAddressState.observe(this, createCallObserver())
        loginViewModel.navigationStep.observe(this, DeepLinkViewHelper.createNavigationObserver(this))
        loginViewModel.errorMessage.observe(this, createToastObserver())
        loginViewModel.addressRequiredEvent.observe(this, createNewCodeObserver())
        mainUserViewModel.refreshRequest.observe(this, createSyncObserver())
    }
}
