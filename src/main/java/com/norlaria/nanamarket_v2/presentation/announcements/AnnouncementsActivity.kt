/*
 * Screen that shows announcements from MainUserViewModel data. onCreate applies the locale and
 * inflates the layout, then requests nearby items, attaches the observers and wires the back
 * arrow. The address-list and error observers are tied to this activity's lifecycle. A new intent
 * replaces the stored intent and reloads without registering observers again. System back and the
 * back arrow both play the same closing transition.
 */
package com.norlaria.nanamarket_v2.presentation.announcements

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket_v2.presentation.user.MainUserViewModel
import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity
import dagger.hilt.android.AndroidEntryPoint
import r8.AnnouncementsActivityBinding as AnnouncementsBinding
import observers.AnnouncementObservers

@AndroidEntryPoint(DynamicLinkActivity::class)
class AnnouncementsActivity : Hilt_AnnouncementsActivity() {

    lateinit var binding: AnnouncementsBinding
    val viewModel: MainUserViewModel by viewModels()


    private fun observeViewModelData() {
        viewModel.addressList.observe(this, AnnouncementObservers.addressListObserver(this))
        viewModel.errorEvent.observe(this, AnnouncementObservers.errorObserver(this))

    }

    private fun loadAnnouncements() {
        viewModel.loadNearbyItems()
        // Observing after the load request is fine, because LiveData delivers its latest value
        // once the observer becomes active.
        observeViewModelData()
        setupBackButton()

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the transition applies to the finishing activity.
        overridePendingTransition(R.anim.stay, R.anim.slide_in_from_top);
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppController.applyLocale(this)
        binding = DataBindingUtil.setContentView(this, R.layout.announcements_activity)
        loadAnnouncements()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Makes later getIntent calls return the new intent.
        setIntent(intent)
        viewModel.loadNearbyItems()
    }

    private fun setupBackButton() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
    }
}
