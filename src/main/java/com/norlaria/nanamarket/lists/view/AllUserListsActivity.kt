/*
 * Shows a ReplacementsBottomSheetFragment in the container and, when lists are enabled, ties
 * ListsHelper to the active address: it is prepared and given the address on creation, then saves
 * the address under the current store id and is released on destroy. Back navigation either
 * reopens the current store, for reorder or deep-link launches, or falls back to the default back
 * with a language-dependent exit animation.
 */
package com.norlaria.nanamarket.lists.view

import outcome.valueOrNull as toAddressEntity
import addressusecases.GetActiveAddressUseCase
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.store.model.Store
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lists.ListsHelper
import locale.LocaleProvider
import logging.Logger
import nana.client.address.boundaries.entities.AddressEntity
import navigation.openStore
import orders.OrderUtils
import sa.pellario.store.domain.entity.StoreEntity
import storemapping.GsonSource
import storemapping.StoreMapper
import storesource.StoreRemoteDataSource

@AndroidEntryPoint(AppCompatActivity::class)
class AllUserListsActivity : Hilt_AllUserListsActivity() {

    @Inject
    lateinit var getActiveAddressUseCase: GetActiveAddressUseCase

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so the layout is inflated only after the
        // locale step.
        AppController.applyLocale(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lists)

        lifecycleScope.launch {
            if (AppController.listsEnabled) {
                ListsHelper.prepare()
                // A null address throws here, which ends the coroutine and also skips the fragment
                // step below.
                ListsHelper.setAddress(getAddressEntity()!!)
            }

            // After recreation the fragment manager restores the existing fragment itself, so it
            // is only added on a fresh start.
            if (savedInstanceState == null) {
                // Suspends until the lifecycle reaches STARTED before running the transaction.
                whenStarted {
                    supportFragmentManager.beginTransaction().replace(
                            R.id.container,
                            ReplacementsBottomSheetFragment.newInstance()).commit()
                }
            }
        }
    }

    /**
     * The outcome's value, or null when the use case yields no value.
     */
    private suspend fun getAddressEntity(): AddressEntity? {
        return getActiveAddressUseCase().toAddressEntity()
    }

    /**
     * Fetches by AppController.currentStore's id, so currentStore must be non-null when this is
     * called.
     */
    private suspend fun getStoreEntity(context: Context, store: Store): StoreEntity {
        val mapper = StoreMapper()
        val remoteDataSource = StoreRemoteDataSource(GsonSource(Gson()), context)
        return mapper.toStoreEntity(remoteDataSource.fetchStore(AppController.currentStore!!.storeId))
    }

    override fun onBackPressed() {
        // Coming from a reorder or a deep link: reopen the current store instead of going back
        if ((intent.getBooleanExtra("cameFromReorder", false)
                        && AppController.currentStore != null)
                || (intent.getBooleanExtra("isDeeplink", false)
                        && AppController.currentStore != null)
        ) {
            Logger.instance.log("onBackPressed > " + AppController.currentStore)
            // Refreshes the current store by id; a null result throws on the next line.
            AppController.currentStore = OrderUtils.getStore(AppController.currentStore!!.storeId)
            LocaleProvider.getUserModel().currentActiveStore = AppController.currentStore!!.storeId
            // The activity finishes only after the store has been fetched and opened, so it stays
            // visible while loading.
            lifecycleScope.launch {
                this@AllUserListsActivity.openStore(
                        getStoreEntity(this@AllUserListsActivity, AppController.currentStore!!),
                        getAddressEntity()!!)
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_open_scale)
                finish()
            }
        } else {
            super.onBackPressed()
            // "ar" exits to the left and every other language to the right.
            if (LocaleProvider.getUserModel().language == "ar") overridePendingTransition(R.anim.stay, R.anim.slide_out_left)
            else overridePendingTransition(R.anim.stay, R.anim.slide_out_right)
        }
    }

    override fun onDestroy() {
        if (AppController.listsEnabled && AppController.currentStore != null) {
            // If storeId is null, the elvis branch releases without saving; otherwise the save
            // runs before the release.
            AppController.currentStore?.storeId?.run {
                // GlobalScope rather than lifecycleScope, which is cancelled as the activity is
                // destroyed.
                GlobalScope.launch {
                    ListsHelper.saveAddress(this@run, getAddressEntity()!!)
                    ListsHelper.release()
                }
            } ?: ListsHelper.release()
        }
        super.onDestroy()
    }
}
