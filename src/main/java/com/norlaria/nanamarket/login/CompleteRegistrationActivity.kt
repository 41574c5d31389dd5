/*
 * Collects a name and an optional email to finish sign-up, sends them through MainUserViewModel
 * and, once a result arrives, stores the returned token and profile in AppController.userModel and
 * persists it with LocaleProvider. Control runs from the Continue click to onSubmitClicked, which
 * validates the name and then the email; each validator stores its trimmed value in name or email.
 * submitRegistration then reads those fields, disables the button, shows a progress dialog and
 * sends the request. The registrationResult observer registered in onCreate hands each emission to
 * onRegistrationResult. Deep links held by DeepLinkManager are opened both on creation and on each
 * new intent.
 */
package com.norlaria.nanamarket.login

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.WebViewActivity
import com.norlaria.nanamarket.dynamicdeeplink.view.DeepLinkManager
import com.norlaria.nanamarket.dynamicdeeplink.view.DeepLinkViewHelper as DeepLinkHandler
import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity
import com.norlaria.nanamarket.login.viewmodel.LoginViewModel
import com.norlaria.nanamarket_v2.presentation.user.MainUserViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import dagger.hilt.android.AndroidEntryPoint
import android.util.Patterns as TextPatterns
import com.google.gson.Gson
import r8.NameAndEmailBinding
import com.norlaria.nanamarket.R.id as ViewIds
import locale.LocaleProvider
import tracking.TrackingManager
import registration.RegistrationRequest
import registration.RegistrationResponse
import analytics.FacebookEventLogger
import session.SessionManager

@AndroidEntryPoint(DynamicLinkActivity::class)
class CompleteRegistrationActivity : Hilt_CompleteRegistrationActivity() {

    /**
     * Assigned in onCreate from the data-binding layout, so it must not be read before then.
     */
    lateinit var binding: NameAndEmailBinding
    /**
     * Set by showProgressDialog and dismissed in onRegistrationResult; it stays null until the
     * first submission.
     */
    var progressDialog: ProgressDialog? = null
        private set
    /**
     * Written only by isNameValid, so it holds the last trimmed name that passed validation.
     */
    var name: String = ""
        private set
    /**
     * Written only by isEmailValid; it can be empty because a blank email is accepted.
     */
    var email: String = ""
        private set
    val loginViewModel: LoginViewModel by viewModels()

    private val mainUserViewModel: MainUserViewModel by viewModels()

    // Create observer for registration result
    private fun createRegistrationObserver(): Observer<RegistrationResponse?> {
        // Every emission, including null, is passed on to onRegistrationResult.
        return Observer { registrationResponse ->
            onRegistrationResult(this, registrationResponse)
        }
    }

    /**
     * Runs for both success and a null result. The button is re-enabled and the dialog dismissed
     * in either case, and the registration event is logged only when a result arrives.
     */
    private fun onRegistrationResult(
        activity: CompleteRegistrationActivity,
        registrationResponse: RegistrationResponse?
    ) {
        activity.findViewById<MaterialButton>(ViewIds.btnContinue)?.setEnabled(true)

        if (registrationResponse != null) {
            activity.progressDialog?.dismiss()

            // The token, id, image and name from the response overwrite the in-memory user before
            // it is persisted.
            AppController.userModel.userToken = registrationResponse.token
            AppController.userModel.currentActiveUser = true
            AppController.userModel.userId = registrationResponse.userId
            AppController.userModel.profilePic = registrationResponse.image
            AppController.userModel.userName = registrationResponse.name
            LocaleProvider.saveUserModel(AppController.userModel)
            // Reloading from LocaleProvider replaces the in-memory user with the persisted copy.
            AppController.userModel = LocaleProvider.getUserModel()
            SessionManager.getInstance().clearSession()

            TrackingManager.getInstance().trackRegistrationComplete(activity.name,activity.email,activity)

            // This value reaches the navigation observer that observeViewModels attaches through
            // DeepLinkHandler.
            activity.loginViewModel.navigationStep.setValue(4)
            activity.trackCompleteRegistration()
        } else {
            activity.progressDialog?.dismiss()
        }
    }



    /**
     * Sends a completion event whose fb_content is the current user model serialized to JSON.
     */
    private fun trackCompleteRegistration() {
        AppController.userModel = LocaleProvider.getUserModel()

        val logger = FacebookEventLogger.getInstance(this)
        val params = Bundle()
        val content = Gson().toJsonTree(AppController.userModel).asJsonObject
        // Any top-level primitive entry whose string value equals the user token is dropped, so
        // the token value is left out of fb_content.
        content.entrySet().removeAll { it.value.isJsonPrimitive && it.value.asString == AppController.userModel.userToken }
        params.putString("fb_content", content.toString())
        params.putString("fb_success", "success")
        logger.logEvent("fb_mobile_complete_registration", params)
    }

    private fun setupClickListeners() {
        findViewById<TextView>(ViewIds.termsOfUse).setOnClickListener { view ->
            openTermsOfUse(this, view)
        }

        findViewById<MaterialButton>(ViewIds.btnContinue).setOnClickListener { view ->
            onSubmitClicked(this, view)
        }
    }

    /**
     * The terms URL comes from the currently selected country and is null when no country is
     * selected.
     */
    private fun openTermsOfUse(activity: CompleteRegistrationActivity, view: View) {
        val intent = WebViewActivity.newIntent(
            activity,
            false,
            activity.getString(R.string.termofuse),
            activity.loginViewModel.getCurrentSelectCountry()?.termsOfUse,
            false
        )

        activity.startActivity(intent)
        activity.overridePendingTransition(
            R.anim.slide_in_from_bottom,
            R.anim.stay
        )
    }

    private fun onSubmitClicked(activity: CompleteRegistrationActivity, view: View) {
        // The name is checked first, so the email is validated only after the name passes. Both
        // validators must succeed before submitRegistration reads the stored name and email.
        if (!activity.isNameValid()) {
            Toast.makeText(
                activity,
                activity.getString(R.string.please_enter_your_first_and_second_name),
                Toast.LENGTH_SHORT
            ).show()
        } else if (activity.isEmailValid()) {
            activity.submitRegistration()
        } else {
            Toast.makeText(
                activity,
                activity.getString(R.string.please_enter_your_email_right),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun submitRegistration() {
        // Hides the soft keyboard from whichever view has focus. Without focus there is no window
        // token to pass.
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        // The button stays disabled until onRegistrationResult re-enables it, which blocks
        // repeated submissions while a request is pending.
        findViewById<MaterialButton>(ViewIds.btnContinue)?.isEnabled = false
        showProgressDialog()

        val registerRequest = RegistrationRequest().apply {
            token = AppController.userModel.userToken
            email = this@CompleteRegistrationActivity.email
            name = this@CompleteRegistrationActivity.name
            // Null when no country is selected.
            countryCode = loginViewModel.getCurrentSelectCountry()?.countryCode
        }

        // An email is tracked only when one was given, since a blank field passes validation.
        if (email.isNotEmpty()) {
            TrackingManager.getInstance().trackEmailSubmit(email, this)
        }

        mainUserViewModel.register(registerRequest)
    }

    private fun showProgressDialog() {
        progressDialog = ProgressDialog.show(
            this, "", getString(R.string.waitlabel), true
        ).apply {
            // The dialog can be cancelled, but the button stays disabled until a result arrives.
            setCancelable(true)
            show()
        }
    }

    private fun observeViewModels() {
        // Both observers use this activity as lifecycle owner, so they deliver only while it is
        // active.
        mainUserViewModel.registrationResult().observe(this, createRegistrationObserver())
        loginViewModel.navigationStep.observe(this, DeepLinkHandler.createNavigationObserver(this))
    }

    private fun isEmailValid(): Boolean {
        val editText = findViewById<TextInputEditText>(ViewIds.emailEditText)!!
        val text = editText.text.toString()
        // Blank input counts as valid, so email can be left empty. The pattern is matched against
        // the trimmed text.
        val trimmed = text.trim { it <= ' ' }
        if (trimmed != "") {
            if (!TextPatterns.EMAIL_ADDRESS.matcher(trimmed).matches()) {
                return false
            }
        }
        // The trimmed address is stored; a blank field clears any previously stored value.
        this.email = trimmed
        return true
    }


    private fun isNameValid(): Boolean {
        val t = findViewById<TextInputEditText>(ViewIds.nameEditText)
        val text = t?.text.toString()
        val trimmed = text.trim { it <= ' ' }
        // A name made only of spaces trims to "" and is rejected.
        if (trimmed.length <= 0) {
            return false
        }
        this.name = trimmed
        return true
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_name_and_email)

        // Tracking is initialised before the click listeners are attached, so no submission can
        // reach TrackingManager before init.
        TrackingManager.getInstance().init()
        setupClickListeners()
        observeViewModels()
        val deepLink = DeepLinkManager.getInstance().deepLinkUrl
        if (deepLink!=null) {
            DeepLinkHandler.openDeepLink(this, deepLink)
        }

        // The hints follow the registration flag; in the new flow the email field is labelled
        // optional.
        if(AppController.useNewRegistration) {
            findViewById<TextInputLayout>(ViewIds.nameInputLayout).setHint(getString(R.string.enter_name))
            findViewById<TextInputLayout>(ViewIds.emailInputLayout).setHint(getString(R.string.email_optional))
        }else{
            findViewById<TextInputLayout>(ViewIds.nameInputLayout).setHint(getString(R.string.first_and_second_name))
            findViewById<TextInputLayout>(ViewIds.emailInputLayout).setHint(getString(R.string.email))
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the latest intent. The deep link itself is read again
        // from DeepLinkManager, not from this intent.
        setIntent(intent)
        val deepLink = DeepLinkManager.getInstance().deepLinkUrl
        if (deepLink  != null) {
            DeepLinkHandler.openDeepLink(this, deepLink)
        }
    }
}
