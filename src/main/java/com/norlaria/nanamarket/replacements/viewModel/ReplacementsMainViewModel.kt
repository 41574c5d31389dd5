/*
 * ViewModel for a screen where the user chooses how an unavailable product is handled: do not
 * replace, find best match, pick a replacement, or a mixed "custom_replace" state. `init` binds
 * the `ReplacementListItem` and an optional order, and it must run before any handler that touches
 * `replaceProduct`. `loadReplacementOptions` asks the repository to fill `optionsState`, and
 * `loadCallback` switches the loading, error, no-data and no-internet flags. Click handlers
 * rewrite the selected flags on the shared `optionConfig` and set `replaceProduct.optionName`.
 * `onClickDone` then applies the choice through `OrderUtils` or an EventBus event and signals
 * `doneEvent`.
 */
package com.norlaria.nanamarket.replacements.viewModel

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.order.Orders
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.ReplacementOption
import com.norlaria.nanamarket.store.model.ReplacementOptionConfig
import com.norlaria.nanamarket.store.model.Store
import events.ReplaceProductEvent
import events.UpdateReplacementOptionEvent
import logging.Logger
import java.lang.ref.WeakReference
import javax.inject.Inject
import orders.OrderUtils
import org.greenrobot.eventbus.EventBus
import replacement.ReplacementCallback
import replacement.ReplacementListItem
import replacement.ReplacementRepository
import state.ReplacementOptionsState
import util.StringUtils
import viewmodel.ProductReplaceOptionViewModel

/**
 * The context is not kept as a property; only the `WeakReference` in `mContextRef` holds it, and
 * it is used for the toast in `onClickDone`.
 */
class ReplacementsMainViewModel @Inject constructor(
    mContext: Context,
    private val mReplacementRepo: ReplacementRepository
) : ViewModel() {

    /**
     * At most one of these four layout flags is true after a callback, because each callback
     * clears all four through `hideAllLayout` before setting its own.
     */
    val loadingLayout = ObservableBoolean()
    val errorLayout = ObservableBoolean()
    val showNoDataLayout = ObservableBoolean()
    val showNoInternetLayout = ObservableBoolean()
    val optionsState = MutableLiveData<ReplacementOptionsState>()
    /**
     * Shared, mutable config. Every mutator changes the held instance in place, then calls `set`
     * and `notifyChange`. `ObservableField.set` with the same instance does not notify, so the
     * explicit `notifyChange` is what refreshes bindings.
     */
    val optionConfig = ObservableField<ReplacementOptionConfig>()
    val selectedProduct = ObservableField<Product>()
    val replaceLayoutVisible = ObservableBoolean()
    val doneEvent = MutableLiveData<Boolean>()
    val pickEnabled = ObservableBoolean()
    val productList = MutableLiveData<ArrayList<Product>>()
    val doneEnabled = ObservableBoolean()
    val doneInProgress = ObservableBoolean()
    val optionMessage = MutableLiveData<String>()
    private val loadCallback = createLoadCallback()
    private val mContextRef = WeakReference(mContext)

    private fun hideAllLayout() {
        loadingLayout.set(false)
        errorLayout.set(false)
        showNoDataLayout.set(false)
        showNoInternetLayout.set(false)
    }

    lateinit var productReplaceOptionViewModel: ProductReplaceOptionViewModel
    lateinit var replaceProduct: ReplacementListItem

    private lateinit var mStoreId: String
    private lateinit var mProductId: String

    /**
     * `b` selects the order-level update over the general one. A return of -1 counts as failure,
     * and `optionMessage` is set only on success; `setValue` must run on the main thread.
     */
    fun updateOption(option: String, l: Long, b: Boolean = false) {
        val operation = if (b) {
            OrderUtils.updateOrderReplacementOption(option, l)
        } else {
            OrderUtils.updateReplacementOption(option, l)
        }
        if (operation != -1) {
            optionMessage.setValue(option)
        }

    }

    /**
     * The checks run in order and a later match overwrites an earlier one. For example, with both
     * `doNotReplace` and `pickReplacement` selected, the name ends as "Pick Replacement". A null
     * config, or one with no selected option, marks the options as viewed and leaves the name as
     * it was.
     */
    fun onConfigChanged(config: ReplacementOptionConfig?) {
        optionConfig.set(config)
        if (config != null && config.doNotReplace?.selected == true) {
            replaceProduct.optionName = "Do not Replace"
        }
        if (config != null && config.findBestMatch?.selected == true) {
            replaceProduct.optionName = "Find best match"
        }
        if (config != null && config.pickReplacement?.selected == true) {
            replaceProduct.optionName = "Pick Replacement"
        }
        if (config != null && config.customReplacement?.selected == true) {
            replaceProduct.optionName = "custom_replace"
        }
        if (config?.getSelectedOption() == null) {
            setOptionsViewed(true)
        }
    }

    /**
     * `b` chooses which `OrderUtils` builder produces the replacement items for the store's active
     * list.
     */
    fun applyStoreOptions(store: Store, config: ReplacementOptionConfig?, b: Boolean = false) {
        val replacementsList = if (b) {
            OrderUtils.buildReplacementItems(
                store.getActive_list_id(),
                store.getStoreId(),
                0,
                null,
                false,
                null
            )
        } else {
            OrderUtils.buildReplacementItemsAlt(
                store.getActive_list_id(),
                store.getStoreId(),
                0,
                null,
                false,
                null
            )

        }
        // Collapses all items to one option name. A uniform list keeps its name, and any
        // difference gives "custom_replace". For example, ["Do not Replace","Do not Replace"]
        // gives "Do not Replace", while ["Do not Replace","Find best match"] gives
        // "custom_replace". An empty list stays "".
        var selectedOption = ""
        if (replacementsList.size > 0) {
            selectedOption = replacementsList[0].optionName
            for (i in 1 until replacementsList.size) {
                if(replacementsList[i].optionName != selectedOption){
                    selectedOption = "custom_replace"
                    break
                }
            }
        }
        // Clearing all flags first means only the matched option ends up selected; for "" nothing
        // is selected.
        config?.setAllOptionUnSelected()
        when(selectedOption){
            "Pick Replacement" -> {
                config?.setAllOptionUnSelected()
                config?.pickReplacement?.selected = true
            }
            "Find best match" -> config?.findBestMatch?.selected = true
            "Do not Replace" -> {
                config?.setAllOptionUnSelected()
                config?.doNotReplace?.selected = true
            }
            "" -> { /*nothing selected*/ }
            else -> {
                config?.customReplacement = ReplacementOption(false,true, "custom_replace","")
                config?.customReplacement?.selected = true
            }
        }
        optionConfig.set(config)
        optionConfig.notifyChange()
    }

    /**
     * Products are posted only when the item reports having them and the list is non-null;
     * `postValue` allows calling from a background thread. A non-null `order` later routes
     * `onClickDone` through the order path.
     */
    fun init(mReplaceProduct: ReplacementListItem, replaceMode: Boolean, order: Orders?) {
        this.replaceProduct = mReplaceProduct
        this.replaceMode = replaceMode
        replaceLayoutVisible.set(replaceMode)
        orderSource = order
        hasSelectedProducts = replaceProduct.hasProducts()
        if (hasSelectedProducts) {
            val products = replaceProduct.products
            if (products != null) {
                productList.postValue(products)
            }
        }
    }

    /**
     * If no config is held, nothing changes but `notifyChange` still fires.
     */
    fun setOptionsViewed(viewed: Boolean) {
        optionConfig.get()?.optionsViewed = viewed
        optionConfig.set(optionConfig.get())
        optionConfig.notifyChange()
    }

    fun setProductSelected(selected: Boolean) {
        optionConfig.get()?.productSelected = selected
        optionConfig.set(optionConfig.get())
        optionConfig.notifyChange()

    }

    /**
     * `replacementId` is copied from the item's `replacementProduct` only when its option is
     * already "Pick Replacement".
     */
    fun onPickReplacement(mReplace: ReplacementListItem) {
        replaceProduct = mReplace
        if (replaceProduct.optionName == "Pick Replacement") {
            replaceProduct.replacementId = mReplace.replacementProduct.pro_id
        }
    }

    /**
     * Shows loading; the repository writes its result into `optionsState` and reports status
     * through `loadCallback`, which hides the loading layout.
     */
    fun loadReplacementOptions(storeId: String, productId: String) {
        loadingLayout.set(true)
        this.mStoreId = storeId
        this.mProductId = productId
        mReplacementRepo.fetchOptions(
            loadCallback,
            optionsState,
            mStoreId,
            mProductId
        )
    }

    fun onClickBack(view: View) {
        setProductSelected(false)
        setOptionsViewed(true)
    }

    /**
     * `setOptionSelection` leaves `customReplacement` untouched, so its selected flag keeps
     * whatever value it had.
     */
    fun onClickPickReplacement(view: View) {
        setOptionSelection(false, false, true)
        setOptionsViewed(false)
        setProductSelected(false)
        replaceProduct.optionName = "Pick Replacement"
    }


    @SuppressLint("TimberArgCount")
    fun onClickDone(view: View) {
        Logger.log("onClickDone >${view.isClickable} true")

        Logger.log("(replaceProduct.replacement >" + replaceProduct.optionName)
        // Picking a replacement requires a picked product. Without one, only a toast is shown and
        // nothing is applied.
        if (replaceProduct.optionName == "Pick Replacement" && StringUtils.isEmptyId(replaceProduct.replacementProduct.pro_id)) {
            Toast.makeText(
                mContextRef.get(),
                R.string.you_have_to_select_product,
                Toast.LENGTH_SHORT
            ).show()
        } else if (orderSource != null) {
            // Done is disabled and marked in progress before applying; nothing in this class
            // re-enables it. `orderSource` is a `var`, hence the `?:` fallback to "" for the order
            // id in the event.
            doneEnabled.set(false)
            doneInProgress.set(true)
            OrderUtils.applyReplacement(replaceProduct, cacheTime, orderSource)
            EventBus.getDefault().post(
                ReplaceProductEvent(
                    orderSource?.orderId ?: "",
                    replaceProduct.replacementProduct.pro_id
                )
            )
            doneEvent.postValue(true)
        } else {
            // Without an order, `replaceMode` decides between applying directly and handing the
            // item to subscribers of `UpdateReplacementOptionEvent`.
            if (!replaceMode) {
                OrderUtils.applyReplacement(replaceProduct, cacheTime, null)
            } else {
                EventBus.getDefault().post(UpdateReplacementOptionEvent(replaceProduct))
            }
            setProductSelected(false)
            doneEvent.postValue(true)
        }

    }

    @SuppressLint("TimberArgCount")
    fun onClickDontReplace(view: View) {
        Logger.log("onClickDontReplaceSelected >${view.isClickable} true")
        setOptionSelection(true, false, false)
        setOptionsViewed(false)
        replaceProduct.optionName = "Do not Replace"
    }

    @SuppressLint("TimberArgCount")
    fun onClickFindBest(view: View) {
        Logger.log("onClickFindBestSelected >${view.isClickable} true")
        setOptionSelection(false, true, false)
        setOptionsViewed(false)
        replaceProduct.optionName = "Find best match"

    }

    /**
     * Parameter order is `doNotReplace`, `findBestMatch`, `pickReplacement`; each caller passes
     * exactly one true.
     */
    private fun setOptionSelection(b: Boolean, b1: Boolean, b2: Boolean) {
        optionConfig.get()?.doNotReplace?.selected = b
        optionConfig.get()?.findBestMatch?.selected = b1
        optionConfig.get()?.pickReplacement?.selected = b2
        optionConfig.set(optionConfig.get())
        optionConfig.notifyChange()
    }

    /**
     * `productReplaceOptionViewModel` is `lateinit` and must be assigned before this click
     * arrives.
     */
    fun onClickShowReplaceOptions(view: View) {
        productReplaceOptionViewModel.setVisible(true)
    }

    /**
     * `replaceMode` and `hasSelectedProducts` are written only by `init`.
     */
    var replaceMode = false
        private set
    var hasSelectedProducts = false
        private set
    private var orderSource: Orders? = null
    /**
     * Read once at construction from `AppController.currentStoreId` and passed as the cache
     * argument to every `applyReplacement` call.
     */
    var cacheTime = AppController.currentStoreId

    /**
     * Starting state: picking is disabled and Done is enabled.
     */
    init {

        pickEnabled.set(false)
        doneEnabled.set(true)
    }

    /**
     * `onSuccess` leaves every status layout hidden, and `onError` ignores its message.
     * `onLoading` only logs, since the loading flag is raised by `loadReplacementOptions` itself.
     */
    private fun createLoadCallback(): ReplacementCallback {
        return object : ReplacementCallback {
            override fun onSuccess() {
                Logger.log("onSuccess(): called")
                hideAllLayout()
                loadingLayout.set(false)
            }

            override fun onNoInternet() {
                Logger.log("onNoInternet(): called")
                hideAllLayout()
                showNoInternetLayout.set(true)
            }

            override fun onNoData() {
                Logger.log("onNoData(): called")
                hideAllLayout()
                showNoDataLayout.set(true)
            }

            override fun onError(errorMessage: String) {
                Logger.log("onError(): called")
                hideAllLayout()
                errorLayout.set(true)
            }

            override fun onLoading() {
                Logger.log("onLoading(): called")
            }

        }
    }
}
