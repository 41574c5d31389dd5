/*
 * Shows the current user's referral details and lets them share the promo code, either with one
 * specific messaging app or with any app that accepts plain text. onCreate binds MainUserViewModel
 * to the layout and then fills it in one of two ways: from a JSON referral passed in the
 * "CurrentReferal" intent extra, or by asking the view model to load the membership status. Each
 * non-null membershipStatus update is stored in currentUserReferralCode and passed back to the
 * view model through applyReferralDetails. Every share action builds a plain-text ACTION_SEND
 * intent whose text is viewModel.promoCode.
 */
package com.norlaria.nanamarket.user.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket_v2.presentation.user.MainUserViewModel
import com.google.gson.Gson
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import r8.ActivityInviteFriendsBinding
import api.MembershipResponse as ReferralCode

@AndroidEntryPoint(AppCompatActivity::class)
class InviteFriendsReferralActivity: Hilt_InviteFriendsReferralActivity() {
    private val viewModel: MainUserViewModel by viewModels()
    lateinit var binding : ActivityInviteFriendsBinding
    /**
     * This is set only when a referral arrives from the intent extra or from membershipStatus;
     * because it is lateinit, reading it before either has happened throws.
     */
    lateinit var currentUserReferralCode: ReferralCode

    override fun onCreate(savedInstanceState: Bundle?) {
        AppController.applyLocale(this)
        // This runs before super.onCreate and setContentView, so whatever it configures is in
        // place before the layout is inflated.
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_invite_friends)
        // The view model is bound here, before either branch below, so the layout refers to the
        // same view model whichever path supplies the referral.
        binding.vm = viewModel

        // When the extra is present it must parse as the membership response type, and no load is
        // requested here; otherwise loadMembershipStatus is asked to fetch the data.
        if (intent?.getStringExtra("CurrentReferal") != null) {
            val gson = Gson()
            currentUserReferralCode = gson.fromJson(intent?.getStringExtra("CurrentReferal"), ReferralCode::class.java)
            viewModel.applyReferralDetails(currentUserReferralCode)
        }
        else{
            viewModel.loadMembershipStatus()
        }

        // The observer is attached in both branches, so a later membershipStatus value overwrites
        // a referral parsed from the intent; it is bound to this activity's lifecycle.
        viewModel.membershipStatus.observe(this, getReferralObserver(this))

        this.findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackClicked(this, it) }

        this.findViewById<ImageView>(R.id.ivWhatsappShare).setOnClickListener { onWhatsAppClicked(this, it) }
        this.findViewById<ImageView>(R.id.ivFacebookShare).setOnClickListener { onFacebookClicked(this, it) }
        this.findViewById<ImageView>(R.id.ivTwitterShare).setOnClickListener { onTwitterClicked(this, it) }
        this.findViewById<ImageView>(R.id.ivShareOther).setOnClickListener { onShareOthersClicked(this, it) }
    }

    /**
     * Each click helper ignores its View argument and calls through the activity it is given,
     * which every caller here passes as this.
     */
    private fun onBackClicked(activity: InviteFriendsReferralActivity, it: View) {
        activity.onBackPressed()
    }

    private fun onWhatsAppClicked(activity: InviteFriendsReferralActivity, it: View) {
        activity.shareToWhatsApp()
    }

    private fun onFacebookClicked(activity: InviteFriendsReferralActivity, it: View) {
        activity.shareToFacebook()
    }

    private fun onTwitterClicked(activity: InviteFriendsReferralActivity, it: View) {
        activity.shareToTwitter()
    }
    private fun onShareOthersClicked(activity: InviteFriendsReferralActivity, it: View) {
        activity.shareToOthers()
    }

    //region Observers
    private fun getReferralObserver(activity: InviteFriendsReferralActivity): Observer<ReferralCode> {
        return Observer { referral -> handleReferralUpdate(activity, referral) }
    }

    //endregion
    //region Handlers
    private fun handleReferralUpdate(
        activity: InviteFriendsReferralActivity,
        referral: ReferralCode?
    ) {
        // A null update is ignored, so the previously stored referral and the view model's state
        // stay as they were.
        if (referral != null) {
            activity.currentUserReferralCode = referral
            activity.viewModel.applyReferralDetails(activity.currentUserReferralCode)
        }
    }
    //endregion

    //region Share Options
    private fun shareToFacebook() {
        // The intent targets only this package; if isPackageInstalled returns false, the tap does
        // nothing and no intent is started.
        if(viewModel.isPackageInstalled("com.facebook.orca")) {

            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.setPackage("com.facebook.orca")
            sendIntent.putExtra(Intent.EXTRA_TEXT, viewModel.promoCode)
            // FLAG_ACTIVITY_NEW_TASK launches the target in its own task, and RESET_TASK_IF_NEEDED
            // resets that task if it is brought to the front.
            sendIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            startActivity(sendIntent)
        }
    }

    private fun shareToTwitter() {
        // This follows the same flow as shareToFacebook; only the checked and targeted package
        // differs.
        if(viewModel.isPackageInstalled("com.twitter.android")) {

            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.setPackage("com.twitter.android")
            sendIntent.putExtra(Intent.EXTRA_TEXT, viewModel.promoCode)
            sendIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            startActivity(sendIntent)
        }
    }

    private fun shareToWhatsApp() {
        // This follows the same flow again, with this package both checked and set on the intent.
        if (viewModel.isPackageInstalled("com.whatsapp")) {

            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.setPackage("com.whatsapp")
            sendIntent.putExtra(Intent.EXTRA_TEXT, viewModel.promoCode)
            sendIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            startActivity(sendIntent)
        }
    }

    private fun shareToOthers(){
        // No package is set and nothing is checked first, so Android resolves this implicit intent
        // to whichever app handles plain-text ACTION_SEND.
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, viewModel.promoCode)
        sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        startActivity(sendIntent)
    }
    //endregion
}
