/*
 * Supplies the data and click handling behind the replacement checkout screen. loadProducts builds
 * the checkout's replacement items and copies the promotion title, description and terms from
 * ActivationKeys.PROMOTION_OFFERS onto items whose promotion id matches. It then publishes the
 * list on itemsLiveData. Close and done clicks only set flags on closeLiveData and doneLiveData.
 * The screen reacts to done by calling submitReplacement, which hands the items to the repository
 * and then sets closeLiveData.
 */
package com.norlaria.nanamarket.replacements.viewModel

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlaria.nanamarket.product.model.Product
import utils.ActivationKeys
import dagger.hilt.android.lifecycle.HiltViewModel
import replacement.ReplacementCallback
import replacement.ReplacementListItem
import replacement.ReplacementRepository
import replacement.ReplacementResponse
import javax.inject.Inject
import logging.Logger
import orders.OrderUtils

@HiltViewModel
class ReplacementCheckoutMainViewModel @Inject constructor(
    private val repository: ReplacementRepository
) : ViewModel() {

    val closeLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val doneLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val itemsLiveData: MutableLiveData<ArrayList<ReplacementListItem>> = MutableLiveData()

    private val promoLiveData: MutableLiveData<ReplacementResponse> = MutableLiveData()

    private val callback = createCallback()

    fun onClickClose(view: View) {
        Logger.log("onClickClose >${view.isClickable} true")
        closeLiveData.value = true
    }

    fun onClickDone(view: View) {
        Logger.log("onClickDone >${view.isClickable} true")
        doneLiveData.value = true
    }

    /**
     * closeLiveData is set straight after the repository call, without waiting for any result.
     */
    fun submitReplacement(listItems: ArrayList<ReplacementListItem>, checkoutId: Long) {
        repository.submitItems(listItems, checkoutId,null)
        closeLiveData.value = true
    }

    /**
     * Runs synchronously and sets itemsLiveData.value directly, so it must be called on the main
     * thread.
     */
    fun loadProducts(checkoutId: Long, currentCheckoutId: String?) {
        val items = OrderUtils.buildReplacementItems(checkoutId, currentCheckoutId, 0, null, false, null)
        val list = ArrayList<ReplacementListItem>()

        // Every item is added in its original order, with or without a promotion; matching
        // promotions are changed in place on the item.
        for (item in items) {
            if(item.product.promotion != null){
                val itemPromotion = item.product.promotion?.promotionId
                Logger.log("itemPromotion > $itemPromotion")
                // Offers with a null promotionId never match. When several offers match, the text
                // of the last one is what remains.
                ActivationKeys.PROMOTION_OFFERS.forEach { promotionOffers ->
                    if (promotionOffers.promotionId != null && itemPromotion.equals(
                            promotionOffers.promotionId)
                    ) {
                        Logger.log("product.promotionId > " + promotionOffers.promotionId)
                        item.product.promotion?.title = promotionOffers.title
                        item.product.promotion?.description = promotionOffers.description
                        item.product.promotion?.terms = promotionOffers.terms

                        val promotionProducts: ArrayList<Product> =
                            ActivationKeys.PROMOTION_OFFERS[0].products!!
                        for (product in promotionProducts) {
                            if (item.product.pro_id.equals(product.pro_id)) {
                            }
                        }
                    }
                }
                list.add(item)
            } else {
                list.add(item)
            }

        }
        itemsLiveData.value = list

    }
    /**
     * Each handler only logs; none of them updates any LiveData.
     */
    fun createCallback(): ReplacementCallback {
        return object : ReplacementCallback {
            override fun onSuccess() {
                Logger.log("onSuccess(): called")
            }

            override fun onNoInternet() {
                Logger.log("onNoInternet(): called")
            }

            override fun onNoData() {
                Logger.log("onNoData(): called")
            }

            override fun onLoading() {
                Logger.log("onLoading(): called")
            }

            override fun onError(errorMessage: String) {
                Logger.log("onError(): called")
            }
        }
    }


}
