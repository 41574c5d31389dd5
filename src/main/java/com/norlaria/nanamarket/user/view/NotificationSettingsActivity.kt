/*
 * Shows the user's notification settings in a list and keeps them in step with
 * NotificationMainViewModel. onCreate registers the activity on the default EventBus, binds the
 * view model, subscribes to its dataResponse and toggleState, and creates the adapter; every
 * onResume asks the view model to reload. A ChangeNotificationStatus event is forwarded to
 * updateNotificationStatus, a true toggleState closes the screen, and a non-empty item list from
 * dataResponse replaces the adapter's items.
 */
package com.norlaria.nanamarket.user.view

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import dagger.hilt.android.AndroidEntryPoint
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.brand.component.DarkGeneralIcon
import com.norlaria.nanamarket.user.viewmodel.NotificationMainViewModel
import r8.ActivityNotificationSettingsBinding
import event.ChangeNotificationStatus
import model.NotificationListResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint(AppCompatActivity::class)
class NotificationSettingsActivity : Hilt_NotificationSettingsActivity() {
    private val viewModel : NotificationMainViewModel by viewModels()
    lateinit var binding : ActivityNotificationSettingsBinding
    private lateinit var adapter : NotificationSettingsAdapter

    /**
     * This starts as null, so setupAdapter gives the adapter null. Only a non-empty list from
     * dataResponse replaces it.
     */
    private var notifications : ArrayList<NotificationListResponse.Item>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        AppController.applyLocale(this)
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregistration in onDestroy, so
        // OnChangeNotificationStatus receives events for the activity's whole life, including
        // while it is in the background.
        EventBus.getDefault().register(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_notification_settings)
        binding.vm = viewModel
        // Observers are attached before setupAdapter runs, and this is still fine: LiveData
        // delivers values only once the activity is at least STARTED. That happens after onCreate
        // returns, by which point adapter has been assigned.
        observeViewModel(viewModel)

        setupAdapter()

        this.findViewById<DarkGeneralIcon>(R.id.ivBack).setOnClickListener { onBackClicked(this, it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        // This runs on every resume, including the first, so coming back to this screen fetches
        // the settings again.
        viewModel.loadData()
        super.onResume()
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnChangeNotificationStatus(changeNotificationStatus: ChangeNotificationStatus) {
        viewModel.updateNotificationStatus(changeNotificationStatus.notificationType, changeNotificationStatus.status)
    }

    //region Observers
    private fun getBackObserver(activity: NotificationSettingsActivity): Observer<Boolean> {
        return Observer { handleBackSignal(activity, it) }
    }

    private fun getResultListObserver(activity: NotificationSettingsActivity): Observer<NotificationListResponse?> {
        return Observer { onResultListChanged(activity, it) }
    }
    //endregion

    //region Callbacks
    private fun onBackClicked(activity: NotificationSettingsActivity, it: View) {
        activity.onBackPressed()
    }
    //endregion

    //region Handlers
    private fun onResultListChanged(
        activity: NotificationSettingsActivity,
        it: NotificationListResponse?
    ) {
        logging.Logger.log("resultListObserver > true")
        // A null response is skipped. An empty item list leaves the adapter untouched, so if three
        // items are showing and a reload returns zero, the three stay on screen.
        if (it != null) {
            if (!it.data!!.items!!.isEmpty()) {
                activity.notifications = it.data!!.items!! as ArrayList<NotificationListResponse.Item>
                activity.adapter.setItems(activity.notifications)
            }
        }
    }

    private fun handleBackSignal(
        activity: NotificationSettingsActivity,
        shouldGoBack: Boolean?
    ) {
        // Only an explicit true closes the screen; false and null leave it open.
        if (shouldGoBack == true) {
            activity.onBackPressed()
        }
    }
    //endregion

    //region Data Handler
    private fun observeViewModel(viewModel: NotificationMainViewModel) {
        viewModel.dataResponse.observe(this, getResultListObserver(this))
        viewModel.toggleState.observe(this, getBackObserver(this))
    }
    //endregion

    //region Base Logic
    private fun setupAdapter() {
        adapter = NotificationSettingsAdapter()
        adapter.setItems(notifications)
        binding.rvNotifications.adapter = adapter
    }
    //endregion
}
