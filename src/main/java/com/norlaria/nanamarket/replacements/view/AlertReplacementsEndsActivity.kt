/*
 * Shows an alert for one replaced order, using the order id, notification payload, extra minutes
 * and start and end times taken from the launching intent. onCreate fills the fields and sets up
 * the binding before calling loadAlert, because loadAlert reads those lateinit fields and the
 * message observer writes into the binding. loadAlert hands the values to the view model and posts
 * a RefreshReplacementsEvent carrying the same order id on the default EventBus, so any subscriber
 * tracking that order can reload. It then observes the view model, which shows the Spanned message
 * it publishes and finishes the activity once it signals dismissal.
 */
package com.norlaria.nanamarket.replacements.view

import android.os.Bundle
import android.text.Spanned
import android.view.Window
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.replacements.viewModel.AlertReplacementsViewModel
import r8.ActivityAlertReplacementsEndsBinding as AlertReplacementsBinding
import events.RefreshReplacementsEvent
import org.greenrobot.eventbus.EventBus

@AndroidEntryPoint(AppCompatActivity::class)
class AlertReplacementsEndsActivity : Hilt_AlertReplacementsEndsActivity() {
    lateinit var binding: AlertReplacementsBinding
    lateinit var mOrderReplaceId: String
    lateinit var mOrderNotificationType: String

    private var extraMins: Int = 0
    private var endTime: Long = 0
    private var startTime: Long = 0

    private val viewModel: AlertReplacementsViewModel by viewModels()

    /**
     * Calling this before onCreate has set the lateinit fields throws
     * UninitializedPropertyAccessException. The observers are attached after setOrderData, but
     * LiveData still passes its latest value to them once the activity is started.
     */
    fun loadAlert() {
        viewModel.setOrderData(
                mOrderReplaceId, mOrderNotificationType,
                extraMins, endTime, startTime
        )
        EventBus.getDefault().post(RefreshReplacementsEvent(mOrderReplaceId))
        observeViewModel(viewModel)
    }

    private fun createMessageObserver() =
            Observer<Spanned> { data ->
                binding.version.text = data
            }

    private fun createFinishObserver() =
            Observer<Boolean> { force ->
                if (force == true) {
                    finish()
                }
            }

    private fun observeViewModel(viewModel: AlertReplacementsViewModel) {
        viewModel.dismissLiveData.observe(this, createFinishObserver())
        viewModel.messageLiveData.observe(this, createMessageObserver())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The orientation is locked before super.onCreate, so the window starts out in portrait.
        requestedOrientation = (android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView below, or Android throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        AppController.applyLocale(this)
        binding = DataBindingUtil.setContentView(
                this, R.layout.activity_alert_replacements_ends
        )
        // Extras that are missing become an empty string or zero rather than null, so the lateinit
        // fields are always set.
        mOrderReplaceId = intent.getStringExtra("ORDER_ID") ?: ""
        mOrderNotificationType = intent.getStringExtra("NOTIFICATION_PAYLOAD") ?: ""
        extraMins = intent.getIntExtra("extra_mins", 0)
        endTime = intent.getLongExtra("NOIFICATION_END_TIME", 0)
        startTime = intent.getLongExtra("NOIFICATION_START_TIME", 0)
        binding.viewModel = viewModel

        loadAlert()
    }

}
