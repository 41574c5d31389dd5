/*
 * Backs the store screen: handleIntent maps each StoreIntent to one use case call and copies the
 * result into a single field of the shared StoreUiState, so intents can update the state
 * independently. Most product and category requests share the same image size parameters and,
 * through isStoreAvailable, attach the store type and a remote-config sold-out percentage only for
 * a matching store name. Most loading intents decrement the apisCallStack counter when they
 * deliver a result, while CheckCart, SetActiveStore and the FAB events leave it alone. On
 * creation, a background coroutine resolves the current country and the string remote config.
 */
package sa.pellario.store.presentation

import activestore.SetActiveStoreAndAddressUseCase
import address.SetActiveStoreAndAddressInput
import analytics.AddressAnalytics
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.norlaria.nanamarket.AppController
import xk.CurrentCountryUseCase
import fab.FabClickedEventUseCase
import fab.FabDisplayedEventUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import guest.GuestUserChecker
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import locale.LocaleProvider
import logging.Logger
import nana.client.countries.boundaries.model.Country
import remoteconfig.GetDoubleRemoteConfigUseCase
import remoteconfig.GetStringRemoteConfig
import remoteconfig.readDoubleConfig
import remoteconfig.readStringConfig
import request.FirstTimeSlotRequest
import request.ProductsRequest
import request.RecommendedRequest
import request.StoreCategoriesRequest
import usecase.CheckCartStatusUseCase
import usecase.GetBuyAgainProductsUseCase
import usecase.GetFavouriteProductsUseCase
import usecase.GetFirstTimeSlotUseCase
import usecase.GetOfferProductsUseCase
import usecase.GetRecommendedProductsUseCase
import usecase.GetStoreBannersUseCase
import usecase.GetStoreBrandsUseCase
import usecase.GetStoreCategoriesUseCase
import usecase.GetStoreCategoriesWithFavouriteAndBuyItAgainUseCase
import usecase.GetStoreProductsUseCase

/**
 * Hilt injects every use case through the constructor, and the base class starts from a default
 * StoreUiState().
 */
@HiltViewModel
class StoreViewModel @Inject constructor(
    private val getFirstTimeSlotUseCase: GetFirstTimeSlotUseCase,
    private val getStoreBannersUseCase: GetStoreBannersUseCase,
    private val getStoreCategoriesUseCase: GetStoreCategoriesUseCase,
    private val getStoreCategoriesWithFavouriteAndBuyItAgainUseCase: GetStoreCategoriesWithFavouriteAndBuyItAgainUseCase,
    private val getOfferProductsUseCase: GetOfferProductsUseCase,
    private val getStoreProductsUseCase: GetStoreProductsUseCase,
    private val getFavouriteProductsUseCase: GetFavouriteProductsUseCase,
    private val getBuyAgainProductsUseCase: GetBuyAgainProductsUseCase,
    private val checkCartStatusUseCase: CheckCartStatusUseCase,
    private val getStoreBrandsUseCase: GetStoreBrandsUseCase,
    private val setActiveStoreAndAddressUseCase: SetActiveStoreAndAddressUseCase,
    private val getSelectedCountryUseCase: CurrentCountryUseCase,
    private val getDoubleRemoteConfigUseCase: GetDoubleRemoteConfigUseCase,
    private val getStringRemoteConfigUseCase: GetStringRemoteConfig,
    private val fabClickedEventUseCase: FabClickedEventUseCase,
    private val fabDisplayedEventUseCase: FabDisplayedEventUseCase,
    private val getRecommendedProductsUseCase: GetRecommendedProductsUseCase,
) : BaseViewModel<StoreIntent, StoreUiState>(StoreUiState()) {

    /**
     * Stays null until the init coroutine stores the fetched string config; it is a public var, so
     * callers can also overwrite it.
     */
    var remoteConfigValue: String? = null
    var productCounts: Map<String, Int>? = null
        private set
    /**
     * Sent as the limit of every RecommendedRequest.
     */
    private val recommendedProductsLimit = 50
    /**
     * These two suffixes pass unchanged into StoreCategoriesRequest and ProductsRequest as the
     * small and large image parameters.
     */
    private val smallImageParams = "?w=400%26h=400"
    private val largeImageParams = "?w=600%26h=600"
    /**
     * Starting value of the counter, so a fresh view model reports 8 until loads begin
     * decrementing it.
     */
    private val defaultApiCallCount = 8
    private val _apisCallStack = MutableLiveData(defaultApiCallCount)
    val apisCallStack: LiveData<Int> = _apisCallStack
    /**
     * Created lazily on first access, which the init block triggers.
     */
    private val _currentCountry: MutableLiveData<Country> by lazy { MutableLiveData() }
    val currentCountry: LiveData<Country>
        get() = _currentCountry

    init {
        // Runs asynchronously, so currentCountry and remoteConfigValue may still be unset when the
        // first intents arrive.
        viewModelScope.launch{
            val countryLiveData = _currentCountry
            // first() takes only the first emitted country and then stops collecting; if the flow
            // completes without emitting, it throws NoSuchElementException.
            val country = getSelectedCountryUseCase().first()
            // postValue hands the value to the main thread, so this works whatever dispatcher the
            // coroutine resumes on.
            countryLiveData.postValue(country)
            remoteConfigValue = fetchStringRemoteConfig()
        }
    }

    /**
     * Flow-based branches suspend in collect until their flow completes, so each emission
     * decrements the counter again and overwrites the same state field.
     */
    override suspend fun handleIntent(intent: StoreIntent) {
        when (intent) {
            is StoreIntent.StoreBanners -> {
                getStoreBannersUseCase.invoke(intent.storeId).collect {
                    decrementApiCallStack("GetStoreBanners")
                    // Only the banners branch clears isLoading.
                    state.value = state.value.copy(banners = it, isLoading = false)
                }
            }
            is StoreIntent.StoreCategories -> {
                // The extended request also carries image parameters, country and the sold-out
                // filter, while the plain request is built from the group id and primaryOnly
                // alone.
                if (intent.withFavouriteAndBuyAgain) {
                    // The remote config is read again on every intent instead of being cached, so
                    // config changes apply to the next request.
                    val maxSoldOutPercent = fetchDoubleRemoteConfig()
                    val storeCategories =
                        getStoreCategoriesWithFavouriteAndBuyItAgainUseCase.invoke(
                            StoreCategoriesRequest(
                                intent.storeGroupId,
                                intent.primaryOnly,
                                smallImageParams,
                                largeImageParams,
                                intent.country,
                                stringIfValid(intent.storeType, maxSoldOutPercent, intent.storeName),
                                doubleIfValid(maxSoldOutPercent, intent.storeName),
                            )
                        )
                    decrementApiCallStack("GetStoreCategories")
                    state.value = state.value.copy(
                        categories = storeCategories
                    )
                } else {
                    val storeCategories =
                        getStoreCategoriesUseCase.invoke(
                            StoreCategoriesRequest(
                                intent.storeGroupId,
                                intent.primaryOnly
                            )
                        )
                    decrementApiCallStack("GetStoreCategories")
                    state.value = state.value.copy(
                        categories = storeCategories
                    )
                }
            }
            is StoreIntent.OfferProducts -> {
                val maxSoldOutPercent = fetchDoubleRemoteConfig()
                getOfferProductsUseCase.invoke(
                    ProductsRequest(
                        intent.groupId,
                        smallImageParams,
                        largeImageParams,
                        intent.country,
                        stringIfValid(intent.storeType, maxSoldOutPercent, intent.storeName),
                        doubleIfValid(maxSoldOutPercent, intent.storeName),
                    ),
                ).collect {
                    decrementApiCallStack("GetOfferProducts")
                    state.value = state.value.copy(offers = it)
                }
            }
            is StoreIntent.StoreProducts -> {
                // StoreProducts loads only when the app flag is off and RecommendedProducts only
                // when it is on, so at most one of the two runs.
                if (!isAppFlagEnabled()) {
                    val maxSoldOutPercent = fetchDoubleRemoteConfig()
                    getStoreProductsUseCase.invoke(
                        ProductsRequest(
                            intent.groupId,
                            smallImageParams,
                            largeImageParams,
                            intent.country,
                            stringIfValid(intent.storeType, maxSoldOutPercent, intent.storeName),
                            doubleIfValid(maxSoldOutPercent, intent.storeName),
                        ),
                    ).collect {
                        decrementApiCallStack("GetStoreProducts")
                        state.value = state.value.copy(storeProducts = it)
                    }
                }
            }
            is StoreIntent.BuyAgainProducts -> {
                // Guests skip this branch entirely, so the counter is not decremented and
                // buyAgainCategory keeps its previous value; the same holds for favourites.
                if (!GuestUserChecker.execute(LocaleProvider.getStoreId())) {
                    val maxSoldOutPercent = fetchDoubleRemoteConfig()
                    val buyAgainProducts =
                        getBuyAgainProductsUseCase.invoke(
                            ProductsRequest(
                                itemGroupId = intent.groupId,
                                smallImageParams,
                                largeImageParams,
                                intent.country,
                                stringIfValid(intent.storeType, maxSoldOutPercent, intent.storeName),
                                doubleIfValid(maxSoldOutPercent, intent.storeName),
                            ),
                        )
                    decrementApiCallStack("GetBuyAgainProducts")
                    state.value = state.value.copy(buyAgainCategory = buyAgainProducts)
                }
            }
            is StoreIntent.FavouriteProducts -> {
                if (!GuestUserChecker.execute(LocaleProvider.getStoreId())) {
                    val maxSoldOutPercent = fetchDoubleRemoteConfig()
                    val favouriteProducts =
                        getFavouriteProductsUseCase.invoke(
                            ProductsRequest(
                                intent.groupId,
                                smallImageParams,
                                largeImageParams,
                                intent.country,
                                stringIfValid(intent.storeType, maxSoldOutPercent, intent.storeName),
                                doubleIfValid(maxSoldOutPercent, intent.storeName),
                            ),
                        )
                    decrementApiCallStack("GetFavouriteProducts")
                    state.value = state.value.copy(favouriteCategory = favouriteProducts)
                }
            }
            is StoreIntent.CheckCart -> {
                // The store id is sent to analytics before the cart flow is collected, and cart
                // updates never touch the counter.
                AddressAnalytics.getInstance().trackPropertyValue(intent.storeId)
                checkCartStatusUseCase.invoke(intent.storeId).collect{
                    state.value = state.value.copy(cart = it)
                }
            }
            is StoreIntent.StoreBrands ->{
                getStoreBrandsUseCase.invoke(intent.groupId).collect{
                    decrementApiCallStack("GetStoreBrands")
                    state.value = state.value.copy(brands = it)
                }
            }
            is StoreIntent.SetActiveStore ->{
                val input = SetActiveStoreAndAddressInput(intent.request, intent.type)
                // The state records the selected address id only after the use case returns, so a
                // thrown exception leaves setActiveStore unchanged.
                this.setActiveStoreAndAddressUseCase.invoke(input)
                state.value = state.value.copy(setActiveStore = intent.selectedAddressId)
            }
            is StoreIntent.FirstTimeSlot -> {
                val input = FirstTimeSlotRequest(
                    intent.businessType,
                    intent.country,
                    intent.storeName,
                    haloEnabled =  true
                )
                val result = this.getFirstTimeSlotUseCase.invoke(input)
                decrementApiCallStack("GetFirstTimeSlot")
                state.value = state.value.copy(firstTimeSlot = result)
            }
            is StoreIntent.FabClicked -> {
                // FAB intents only forward analytics events and change no state.
                fabClickedEventUseCase.invoke(intent.isChecked, intent.category, intent.subCategory)
            }

            is StoreIntent.FabDisplayed -> {
                fabDisplayedEventUseCase.invoke(intent.category, intent.subCategory)
            }
            is StoreIntent.RecommendedProducts ->{
                // The recommended request carries only the country and the fixed limit, with no
                // image or sold-out parameters.
                if (isAppFlagEnabled()) {
                    fetchDoubleRemoteConfig()
                    getRecommendedProductsUseCase.invoke(
                        RecommendedRequest(
                            country = intent.country,
                            limit = recommendedProductsLimit,
                        )
                    ).collect {
                        decrementApiCallStack("getRecommendedProducts")
                        state.value = state.value.copy(recommended = it)
                    }
                }
            }
        }
    }

    /** Events of the page: a selected store is logged. */
    suspend fun emit(event: StoreViewEvent) {
        when (event) {
            is StoreViewEvent.StoreSelected -> Logger.log("Store selected: ${event.storeId}")
        }
    }

    /**
     * Reads the string config fresh rather than using remoteConfigValue, and only an exact,
     * case-sensitive "B" returns true.
     */
    suspend fun shouldRepositionStoreBanners(): Boolean {
        val repositionStoreBannersConfig = fetchStringRemoteConfig()
        return repositionStoreBannersConfig == "B"
    }

    private suspend fun fetchDoubleRemoteConfig(): Double {
        return readDoubleConfig(getDoubleRemoteConfigUseCase)
    }

    suspend fun fetchStringRemoteConfig(): String {
        return readStringConfig(getStringRemoteConfigUseCase)
    }

    /**
     * The value returned is the store type, but the check uses the sold-out percentage, so both
     * nullable fields are nulled together.
     */
    private fun stringIfValid(value: String?, maxSoldOutPercent: Double, storeName: String?): String? {
        return if (isStoreAvailable(maxSoldOutPercent, storeName)) value else null
    }

    private fun doubleIfValid(value: Double, storeName: String?): Double? {
        return if (isStoreAvailable(value, storeName)) value else null
    }

    /**
     * Both conditions must hold: for example 0.3 with "grocery modern" gives true, while -1.0 or a
     * null or different store name gives false, and the callers then send null for both fields.
     */
    private fun isStoreAvailable(maxSoldOutPercent: Double, storeName: String?): Boolean {
        return maxSoldOutPercent > -1 && storeName.equals(
            "Grocery Modern",
            ignoreCase = true
        )
    }

    /**
     * Reads a static field on AppController and compares it with "B", case-sensitive.
     */
    private fun isAppFlagEnabled(): Boolean = (AppController.supportPhone == "B")

    // A value of -1 marks the call stack as stopped; it is then left unchanged.
    private fun decrementApiCallStack(api: String) {
        // The log is written before the check, so calls made after the stack is stopped still
        // appear in the log.
        Logger.log("Minus - apisCallStack value: ${_apisCallStack.value} - API: $api")
        if (_apisCallStack.value != -1)
            // A null value becomes 0; otherwise it drops by one, so 8 becomes 7, and 0 becomes -1,
            // which the check then treats the same as a stopped stack.
            _apisCallStack.value = _apisCallStack.value?.minus(1) ?: 0
    }

    /**
     * Setting -1 freezes the counter, since decrementApiCallStack skips any later change while it
     * holds that value.
     */
    fun stopAPIsCallStack() {
        Logger.log("stopAPIsCallStack - apisCallStack value: ${_apisCallStack.value}")
        _apisCallStack.value = -1
    }
}
