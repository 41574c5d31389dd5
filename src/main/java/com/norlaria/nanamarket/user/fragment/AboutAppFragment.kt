/*
 * Shows the About screen from a data-bound layout tied to a fragment-scoped MainUserViewModel and
 * sets the version label. It wires the privacy policy, blog, rate, share and back rows to actions.
 * The privacy policy and blog rows open URLs through IntentHelper, and rating and sharing also go
 * through IntentHelper. The back button hands off to the activity's back handling. The binding is
 * assigned in onCreateView, so onViewCreated must run after it.
 */
package com.norlaria.nanamarket.user.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket_v2.presentation.user.MainUserViewModel
import r8.FragmentAboutAppBinding as AboutAppBinding
import helpers.IntentHelper
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseProfileFragment::class)
class AboutAppFragment : Hilt_AboutAppFragment() {

    private val viewModel: MainUserViewModel by viewModels()
    lateinit var binding: AboutAppBinding
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Called before inflation so whatever it changes is in place when the layout resolves its
        // resources.
        AppController.applyLocale(activity)
        // The null parent and false attach flag mean the root gets no layout params from the
        // container.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_about_app, null, false)
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The version label is a fixed literal rather than read from the package.
        binding.versionText.text = "12.46.4"
        binding.privacyPolicyView.setOnClickListener {
            openPrivacyPolicy(it)
        }
        binding.blogView.setOnClickListener {
            openBlog(it)
        }

        binding.rateView.setOnClickListener {
            rateApp(it)
        }
        binding.shareView.setOnClickListener {
            shareApp(it)
        }
        binding.backButton.setOnClickListener {
            onBackClick(it)
        }

    }

    private fun onBackClick(view: View) {

        requireActivity().onBackPressed()

    }

    private fun openPrivacyPolicy(view: View) {
        // Uses the selected country's privacyPolicy; with no country or no policy, an empty string
        // is passed.
        IntentHelper.openUrl(requireActivity(), getString(R.string.termofuse), viewModel.getCurrentSelectCountry()?.privacyPolicy
        ?: "")
    }

    private fun openBlog(view: View) {
        IntentHelper.openUrl(requireActivity(), getString(R.string.nana_blog), "http://www.blog.grocer.example/")
    }

    private fun rateApp(view: View) {
        IntentHelper.rateApp(requireActivity())
    }

    private fun shareApp(view: View) {
        IntentHelper.shareApp(requireActivity())
    }
}
