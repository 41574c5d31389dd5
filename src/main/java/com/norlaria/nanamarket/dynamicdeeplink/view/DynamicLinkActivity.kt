/*
 * Base activity for deep links: it applies the app locale, then binds the view model's loading and
 * navigation LiveData to observers from DeepLinkViewHelper. It forwards every URL that reaches
 * handleUrl to DeepLinkViewHelper.openDeepLink, and subclasses use the shared deepLinkViewModel.
 */
package com.norlaria.nanamarket.dynamicdeeplink.view

import android.app.Dialog
import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import com.norlaria.nanamarket.AppController

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
open class DynamicLinkActivity : Hilt_DynamicLinkActivity(), DeepLinkListener {

    val deepLinkViewModel: DeepLinkViewModel by viewModels()
    var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppController.applyLocale(this)
        observeViewModel()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the newest intent rather than the one that
        // started the activity.
        setIntent(intent)
    }

    private fun observeViewModel() {
        deepLinkViewModel.loadingLiveData.observe(this, DeepLinkViewHelper.dialogObserver(this))
        deepLinkViewModel.navigationLiveData.observe(this, DeepLinkViewHelper.linkObserver(this))
    }

    override fun handleUrl(url: String) {
        DeepLinkViewHelper.openDeepLink(this, url)
    }
}
