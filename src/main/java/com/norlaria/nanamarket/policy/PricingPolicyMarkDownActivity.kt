/*
 * Shows a title and markdown text passed as intent extras by start. The app locale is applied
 * before the layout is set, and the back button finishes the screen.
 */
package com.norlaria.nanamarket.policy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import r8.ActivityPricingPolicyLayoutBinding

/** A pricing policy: its title and its text in markdown. */
class PricingPolicyMarkDownActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so it happens before any view is inflated.
        AppController.applyLocale(this)
        val binding: ActivityPricingPolicyLayoutBinding = DataBindingUtil.setContentView(this, R.layout.activity_pricing_policy_layout)
        binding.policyTitle.text = intent.getStringExtra(TITLE)
        // A missing extra passes null to setMarkdown.
        binding.policyContent.setMarkdown(intent.getStringExtra(CONTENT))
        binding.policyBack.setOnClickListener { finish() }
    }

    companion object {
        /**
         * These keys tie start's extras to the reads in onCreate; both must change together.
         */
        private const val TITLE = "title"
        private const val CONTENT = "content"

        /**
         * JvmStatic lets Java callers write PricingPolicyMarkDownActivity.start(...) without
         * Companion.
         */
        @JvmStatic
        fun start(context: Context, title: String?, content: String?) =
            context.startActivity(Intent(context, PricingPolicyMarkDownActivity::class.java).putExtra(TITLE, title).putExtra(CONTENT, content))
    }
}
