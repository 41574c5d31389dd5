/*
 * Switches the app language between Arabic and English and restarts the host activity so the
 * change takes effect. A button tap stores the code in the local database, sets the locale and
 * shows a progress bar. Signed-in users then send the code through MainUserViewModel, and the
 * profile response resets the cache, requests the system config and posts LanguageChangedEvent.
 * Guests skip the request and do those three steps at once. When LoginViewModel reports the config
 * as updated, the progress bar hides and the activity restarts.
 */
package com.norlaria.nanamarket.user.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import guest.GuestUserChecker
import cache.AppCache
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.brand.component.DarkGeneralIcon
import com.norlaria.nanamarket.login.viewmodel.LoginViewModel
import com.norlaria.nanamarket_v2.presentation.user.MainUserViewModel
import dagger.hilt.android.AndroidEntryPoint
import database.AppDatabase
import r8.FragmentLanguageBinding
import events.LanguageChangedEvent
import locale.LanguageResolver
import locale.LocaleProvider
import api.UserProfileResponse as LanguageResponse
import org.greenrobot.eventbus.EventBus

@AndroidEntryPoint(Fragment::class)
class LanguageFragment : Hilt_LanguageFragment() {

    val mainUserViewModel: MainUserViewModel by viewModels()
    val loginViewModel: LoginViewModel by viewModels()
    lateinit var binding: FragmentLanguageBinding

    /**
     * A null value counts as false, so only an explicit true triggers the restart.
     */
    private fun onRestartSignal(b: Boolean?) {
        if (b ?: false) {
            binding.progressBar.visibility = View.GONE
            // The flag goes back to false first, so a later delivery of the stored value does not
            // restart the activity again.
            loginViewModel.configUpdated.value = false
            restartActivity()
        }
    }

    private fun observeViewModels() {
        mainUserViewModel.userProfileEvent.observe(viewLifecycleOwner) { onLanguageResponse(it) }

        loginViewModel.configUpdated.observe(viewLifecycleOwner) { onRestartSignal(it) }
    }

    /// Unified Arabic/English Clicked
    private fun applyLanguage(code: String) {
        // The chosen code is saved to the local user record, and the database instance is closed
        // straight after the write.
        AppDatabase.getInstance(requireContext()).userDao()?.updateLanguage(code)
        AppDatabase.getInstance(requireContext()).close()
        LanguageResolver.setLocale(requireContext(), code)

        binding.progressBar.visibility = View.VISIBLE

        // Guests skip the server call and run the same cache reset, config request and event post
        // that onLanguageResponse runs for signed-in users.
        if (!GuestUserChecker.isGuest(LocaleProvider.getUserModel())) {
            mainUserViewModel.setUserLanguage(code)
        } else {
            AppCache.getInstance().reset()
            loginViewModel.getSystemConfig()
            EventBus.getDefault().post(LanguageChangedEvent())
        }
    }

    private fun onLanguageResponse(response: LanguageResponse?) {
        if (response != null) {
            // A null language in the response falls back to "en". A null response does nothing, so
            // the progress bar stays visible.
            val lang = response.language ?: "en"
            LanguageResolver.setLocale(requireContext(), lang)

            AppCache.getInstance().reset()
            loginViewModel.getSystemConfig()
            EventBus.getDefault().post(LanguageChangedEvent())
        }
    }

    /**
     * The activity relaunches with its own intent, and the zero transitions suppress the
     * animations on finish and start.
     */
    fun restartActivity() {
        activity?.finish()
        activity?.overridePendingTransition(0, 0)
        activity?.startActivity(activity?.intent)
        activity?.overridePendingTransition(0, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        AppController.applyLocale(activity)
        // The container is not used, so the layout is inflated without a parent.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_language, null, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding.setViewModel(mainUserViewModel)
        binding.btnArabic.setOnClickListener { onArabicClicked(it) }

        binding.btnEnglish.setOnClickListener { onEnglishClicked(it) }

        view.findViewById<DarkGeneralIcon>(R.id.btn_back)
            .setOnClickListener { onBackClicked(it) }

        // The observers are tied to the view lifecycle, so they stop when the view is destroyed.
        observeViewModels()
    }

    private fun onArabicClicked(view: View) {
        applyLanguage("ar")
    }

    private fun onEnglishClicked(view: View) {
        applyLanguage("en")
    }

    private fun onBackClicked(view: View) {
        requireActivity().onBackPressed()
    }
}
