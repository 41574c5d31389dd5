/*
 * Screen that reads a link from the DEEP_LINK extra on creation and on each new intent, treating a
 * missing extra as an empty string. It hands that link to handleUrl from DynamicLinkActivity, then
 * closes itself once the shared view model's finishEvent turns true.
 */
package com.norlaria.nanamarket.dynamicdeeplink

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer

import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(DynamicLinkActivity::class)
class ForgroundDeepLinkActivity : Hilt_ForgroundDeepLinkActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forground_deep_link)
        val url = intent.getStringExtra("DEEP_LINK") ?: ""

        handleUrl(url)

        deepLinkViewModel.finishEvent.observe(this, finishObserver())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val url = intent?.getStringExtra("DEEP_LINK") ?: ""
        handleUrl(url)
    }

    fun finishObserver(): Observer<Boolean> = Observer { finish -> onFinishRequested(finish) }

    private fun onFinishRequested(finish: Boolean) {
        if (finish) {
            finish()
            // Setting finishEvent back to false stops a later observer from seeing the old true
            // and finishing again.
            deepLinkViewModel.finishEvent.value = false
        }
    }
}
