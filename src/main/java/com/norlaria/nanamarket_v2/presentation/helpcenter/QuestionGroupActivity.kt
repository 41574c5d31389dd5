/*
 * Shows one question group whose identity and options come entirely from intent extras.
 * loadIntentExtras runs from both onCreate and onNewIntent, so a reused activity is reconfigured
 * from the newest intent. It fills the fields, builds the UI, attaches view-model observers and
 * wires the contact button. Callers read the flags and the WhatsApp setting through read-only
 * accessors backed by private fields.
 */
package com.norlaria.nanamarket_v2.presentation.helpcenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.norlaria.nanamarket.R
import r8.ActivityGroupQuestionBinding
import com.norlaria.nanamarket_v2.enities.WhatsAppSetting
import com.norlaria.nanamarket_v2.presentation.user.MainUserViewModel
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.Instrumented
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import helpers.contactSupport
import helpers.observeGroupErrors
import helpers.observeGroupNotifications
import helpers.setupGroupUi

@AndroidEntryPoint(AppCompatActivity::class)
@Instrumented
class QuestionGroupActivity : Hilt_QuestionGroupActivity() {

    val viewModel: MainUserViewModel by viewModels()
    val binding: ActivityGroupQuestionBinding by lazy {
        DataBindingUtil.setContentView(this, R.layout.activity_group_question)
    }
    lateinit var groupName: String
    lateinit var groupId: String
    /**
     * Writable only inside the class, where loadIntentExtras sets it from JSON.
     */
    var whatsAppSetting: WhatsAppSetting? = null
        private set
    val isLongAnswer: Boolean get() = longAnswer
    private var longAnswer = false
    val isActiveOrders: Boolean get() = activeOrders
    private var activeOrders = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadIntentExtras()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // This call must come before loadIntentExtras, which reads its extras through getIntent.
        this.setIntent(intent)
        loadIntentExtras()
    }



    private fun loadIntentExtras() {
        // A missing name or id becomes an empty string, so both lateinit fields are assigned
        // before setupGroupUi runs.
        groupName = intent.getStringExtra("name") ?: ""
        groupId = intent.getStringExtra("id") ?: ""
        longAnswer = intent.getBooleanExtra("isLongAnswer", false)
        activeOrders = intent.getBooleanExtra("is_active_orders", false)
        // The setting is replaced only when the whatsAppSetting extra is present, so a new intent
        // without it keeps the earlier value.
        if(intent.getStringExtra("whatsAppSetting") != null) {
            whatsAppSetting = Gson().fromJson(
                intent.getStringExtra("whatsAppSetting"),
                WhatsAppSetting::class.java
            )
        }
        // Runs after every field is assigned, so it works with this intent's values.
        setupGroupUi()
        observeViewModelData()
        setupListeners()
    }

    private fun observeViewModelData() {
        viewModel.notifications.observe(this, observeGroupNotifications())
        viewModel.errorEvent.observe(this, observeGroupErrors())
    }

    private fun setupListeners() {
        binding.contactButton.setOnClickListener {
            onContactClick(this, it)
        }
    }

    private fun onContactClick(activity: QuestionGroupActivity, view: View) {
        activity.contactSupport()
    }
}
