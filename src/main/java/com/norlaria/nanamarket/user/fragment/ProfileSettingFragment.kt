/*
 * Drives the user's profile settings screen. It inflates a data-bound layout, gives the binding
 * the view model, and sends each tapped row, icon, image and the logout button to a
 * ProfileNavigator call that receives this fragment. Between onCreate and onDestroy the fragment
 * listens on the default EventBus, so profile-picture events refresh the avatar and name from
 * LocaleProvider's user model. Once the view exists it observes the view model's logout result.
 * For the original user, that result triggers an ordered wipe of session, analytics, order,
 * preference and auth state, then opens home.
 */
package com.norlaria.nanamarket.user.fragment

import events.ProfilePicEvent as UpdateUserProfileImageEvent
import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import coil.load
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.brand.component.DarkGeneralIcon
import com.norlaria.nanamarket_v2.presentation.user.MainUserViewModel
import com.google.firebase.auth.FirebaseAuth
import logging.Logger
import analytics.AddressAnalytics
import i9.AppDataCleaner
import org.greenrobot.eventbus.ThreadMode
import orders.OrderUtils
import com.norlaria.nanamarket.R.id as LayoutIds
import r8.FragmentProfileUserSettingBinding
import helpers.IntentHelper
import va.LogoutResult
import locale.LocaleProvider
import wa.ProfileNavigator
import session.SessionManager as SessionHelper
import utils.AppStateUtils

/**
 * The annotation names BaseProfileFragment as the real superclass, and the generated
 * Hilt_ProfileSettingFragment sits between it and this class.
 */
@AndroidEntryPoint(BaseProfileFragment::class)
class ProfileSettingFragment() :
    Hilt_ProfileSettingFragment() {

    /**
     * Assigned in onCreateView, and every later use, including the event handler, relies on that
     * having happened, or lateinit access throws.
     */
    lateinit var binding : FragmentProfileUserSettingBinding

    /**
     * Defaults to false and is only changed from outside through setFlag.
     */
    private var flag: Boolean = false

    /**
     * Scoped by viewModels() to this fragment, so it outlives configuration changes but is cleared
     * when the fragment is destroyed for good.
     */
    private val viewModel: MainUserViewModel by viewModels()

    /**
     * MAIN thread mode makes EventBus deliver here on the UI thread, so touching binding.image
     * below happens on that thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUserProfileImageEvent(updateUserProfileImageEvent: UpdateUserProfileImageEvent){
        Logger.info("updateUserImage: Enter")
        // The event's own payload is never read, because the new picture and name come from the
        // shared user model, so whoever posts the event must update that model first.
        viewModel.profilePic.set(LocaleProvider.getUserModel().profilePic)
        viewModel.userName.set(LocaleProvider.getUserModel().userName)
        // Coil shows the avatar drawable while loading and again if the URL is null or the load
        // fails.
        binding.image.load(viewModel.profilePic.get()) {
            placeholder(R.drawable.avatar)
            error(R.drawable.avatar)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, and EventBus throws on a second register of the
        // same subscriber, so these calls belong in callbacks that run once per fragment.
        EventBus.getDefault().register(this);
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // The locale is applied before inflation so the layout's resources resolve in the chosen
        // language.
        AppController.applyLocale(activity)

        // With a null parent and attachToRoot false, the root's XML layout params are not resolved
        // against the container, and the returned view is attached by the fragment manager.
        binding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_profile_user_setting,
                null,
                false
            )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.viewModel = viewModel

        // Bound to this fragment's view lifecycle, so it is removed when the view is destroyed.
        viewModel.logoutResult.observe(viewLifecycleOwner, onLogoutResult())

        // Each listener finds its view by id in the inflated root and forwards the click to a
        // one-line handler below, and none of those handlers reads the view argument.
        binding.root.findViewById<DarkGeneralIcon>(LayoutIds.backIcon).setOnClickListener {
            onBackClick(it)
        }
        binding.root.findViewById<DarkGeneralIcon>(LayoutIds.topIcon).setOnClickListener {
            onTopIconClick(it)
        }
        binding.root.findViewById<LinearLayout>(LayoutIds.linear_first).setOnClickListener{
            onFirstLinearItemClick(it)
        }
        binding.root.findViewById<LinearLayout>(LayoutIds.linear_second).setOnClickListener{
            onSecondLinearItemClick(it)
        }
        binding.root.findViewById<LinearLayout>(LayoutIds.linear_third).setOnClickListener{
            onThirdLinearItemClick(it)
        }
        binding.root.findViewById<RelativeLayout>(LayoutIds.relative_third).setOnClickListener{
            onThirdRelativeItemClick(it)
        }
        binding.root.findViewById<ImageView>(LayoutIds.image).setOnClickListener{
            onImageClick(it)
        }
        binding.root.findViewById<RelativeLayout>(LayoutIds.relative_fifth).setOnClickListener{
            onFifthRelativeItemClick(it)
        }
        binding.root.findViewById<LinearLayout>(LayoutIds.linear_fourth).setOnClickListener{
            onFourthLinearItemClick(it)
        }
        binding.root.findViewById<LinearLayout>(LayoutIds.linear_fifth).setOnClickListener{
            onFifthLinearItemClick(it)
        }
        binding.root.findViewById<RelativeLayout>(LayoutIds.relative).setOnClickListener{
            onRelativeItemClick(it)
        }
        binding.root.findViewById<RelativeLayout>(LayoutIds.relative_second).setOnClickListener{
            onSecondRelativeItemClick(it)
        }

        // The logout button is routed through ProfileNavigator like the other rows, while the
        // outcome is handled separately by the logoutResult observer.
        binding.root.findViewById<Button>(LayoutIds.btn_logout).setOnClickListener{
            onButtonClick(it)
        }
        // These requests run each time a view is created, because onViewCreated runs again after
        // the view is recreated.
        viewModel.repositoryGetUserGenerateToken()
        viewModel.refreshAll()
    }

    // Shows the result message and, for the original user, clears local session state and returns home
    private fun onLogoutResult(): Observer<LogoutResult> = Observer {
        // A null value is ignored, and for a non-null one the toast always shows, but the cleanup
        // runs only when the stored user is flagged originalUser.
        if (it != null) {
            Toast.makeText(activity, it.error?.message, Toast.LENGTH_SHORT).show()
            if (LocaleProvider.getUserModel().originalUser) {
                viewModel.clearUserData()

                val sessionHelper: SessionHelper =
                    SessionHelper.getInstance()
                sessionHelper.clearSession()

                AddressAnalytics.getInstance().clearUserProperties()
                OrderUtils.clear()
                // Each flag is written in its own edit and committed synchronously, so all three
                // are stored before the state reset and sign-out that follow.
                AppController.preferences.edit()
                    .putBoolean("ENABLE_NOTIFICATION_CHAT__NOT_NOW", false).commit()
                AppController.preferences.edit()
                    .putBoolean("ENABLE_NOTIFICATION_CHAT", false).commit()
                AppController.preferences.edit()
                    .putString("ConnectUrl", "").commit()

                AppStateUtils.setState(activity, 0)
                AppDataCleaner.clear()
                FirebaseAuth.getInstance().signOut()
                // requireActivity throws if the fragment is already detached when the result
                // arrives.
                IntentHelper.openHome(requireActivity(), false, false)
            }
        }
    }

    /**
     * Hands back navigation to the activity's own back handling rather than popping anything here.
     */
    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * Each handler passes the fragment itself, and the screen to open is chosen inside
     * ProfileNavigator.
     */
    private fun onTopIconClick(view: View) = ProfileNavigator.navigateFromTopIcon(this)

    private fun onRelativeItemClick(view: View) =
        ProfileNavigator.navigateFromRelativeItem(this)

    private fun onSecondRelativeItemClick(view: View) =
        ProfileNavigator.navigateFromSecondRelativeItem(this)

    private fun onButtonClick(view: View) = ProfileNavigator.navigateFromButton(this)

    private fun onFirstLinearItemClick(view: View) = ProfileNavigator.navigateFromFirstLinearItem(this)

    private fun onSecondLinearItemClick(view: View) =
        ProfileNavigator.navigateFromSecondLinearItem(this)

    private fun onThirdLinearItemClick(view: View) =
        ProfileNavigator.navigateFromThirdLinearItem(this)

    private fun onThirdRelativeItemClick(view: View) =
        ProfileNavigator.navigateFromThirdRelativeItem(this)

    private fun onImageClick(view: View) = ProfileNavigator.navigateFromImage(this)

    private fun onFifthRelativeItemClick(view: View) =
        ProfileNavigator.navigateFromFifthRelativeItem(this)

    private fun onFourthLinearItemClick(view: View) =
        ProfileNavigator.navigateFromFourthLinearItem(this)

    private fun onFifthLinearItemClick(view: View) =
        ProfileNavigator.navigateFromRelativeItem(this)



    /**
     * Only stores the value and triggers no view update.
     */
    fun setFlag(flag: Boolean) {
        this.flag = flag
    }


}
