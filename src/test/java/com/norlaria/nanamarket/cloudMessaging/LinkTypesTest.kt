/*
 * Drives the deep-link screen with one link at a time and checks which screen it starts, with what
 * extras or navigation arguments. JUnit makes a new instance for each test, so each test starts
 * its own backend, points the app at its URL, and saves active address A1 before its body runs;
 * stopBackend shuts the backend afterwards. open builds ForgroundDeepLinkActivity with the link in
 * its DEEP_LINK extra and returns the first intent it starts. store builds the StoreActivity that
 * intent names, and destination reads which screen inside the store was chosen. Tests that need a
 * user call signIn first, which saves a user model carrying the backend's access token.
 */
package com.norlaria.nanamarket.cloudMessaging

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.WebViewActivity
import com.norlaria.nanamarket.dynamicdeeplink.ForgroundDeepLinkActivity
import com.norlaria.nanamarket.lists.view.AllUserListsActivity
import com.norlaria.nanamarket.login.SplashActivity
import com.norlaria.nanamarket.order.OrderFullDetailActivity
import com.norlaria.nanamarket.policy.PricingPolicyMarkDownActivity
import db.AddressApi
import db.AddressRepository
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.address.boundaries.entities.AddressEntity
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import sa.pellario.home.presentation.storeList.StoresListData
import sa.pellario.store.domain.entity.StoreEntity
import sa.pellario.store.presentation.StoreActivity
import testing.awaitOnMainLooper
import testing.awaitUntil
import testing.launcherIntent

/** Links that open a store on one of its screens or list the stores for a brand, category or product, the pricing policy link over an order's details, and a terms link through the splash. */
@RunWith(RobolectricTestRunner::class)
class LinkTypesTest {
    /**
     * Started at construction and stopped in stopBackend; execute hands the app this backend's
     * URL, and the data the assertions expect (store S1, the Almarai title, store S3) comes from
     * it.
     */
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Built only so AddressRepository can be constructed; the tests use the repository for its
     * saved active address.
     */
    private val addressApi = Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(AddressApi::class.java)

    init {
        // Runs once per test, before the body; A1 is also the address the market test expects the
        // app to switch back to.
        AddressRepository(addressApi, app).setActiveAddress(AddressEntity(id = "A1", latitude = 24.69, longitude = 46.685, title = "Home", manuallyUpdateTitle = false))
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Signs in as user 1001 on the backend and saves that user with the returned access token.
     */
    private fun signIn() {
        val token = backend.signIn("966501234567", "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = "966501234567", userId = "1001", userToken = token))
    }

    /** Hands a link to the link screen, as a push or an in-app link does; gives the screen it opens. */
    private fun open(link: String): Intent {
        // setup takes the activity through create, start and resume before its started activities
        // are looked at.
        val screen = Robolectric.buildActivity(ForgroundDeepLinkActivity::class.java,
            Intent(app, ForgroundDeepLinkActivity::class.java).putExtra("DEEP_LINK", link)).setup().get()
        // The !! fails the test if the link started nothing; only the first started activity is
        // returned.
        return awaitOnMainLooper { shadowOf(screen).nextStartedActivity }!!
    }

    /**
     * Checks that the link opened StoreActivity, then builds that activity from the same intent so
     * its navigation can be inspected.
     */
    private fun store(intent: Intent): StoreActivity {
        assertEquals(StoreActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(StoreActivity::class.java, intent).setup().get()
    }

    /**
     * The current entry of the store's NavHostFragment, whose destination id and arguments show
     * the screen the link chose; the !! fails if the graph has no entry.
     */
    private fun StoreActivity.destination() =
        (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController.currentBackStackEntry!!

    @Test
    fun aBrandOrSubCategoryLinkNamingAStoreOpensItsScreenInTheStore() {
        // With store_id present the brand link stays inside the store: brandProductsFragment, with
        // a StoreEntity argument for S1.
        val brand = store(open("nana://home?action=brand&brand_id=B1&store_id=S1")).destination()
        assertEquals(R.id.brandProductsFragment, brand.destination.id)
        assertEquals("S1", brand.arguments!!.getParcelable<StoreEntity>("store")!!.id)

        // main and sub become the categoryId and subcategoryId arguments, C2 and C22, compared as
        // one pair so a swap fails.
        val cheese = store(open("nana://home?action=sub_category&main=C2&sub=C22&store_id=S1")).destination()
        assertEquals(R.id.categoriesFragment, cheese.destination.id)
        assertEquals("C2" to "C22", cheese.arguments!!.getString("categoryId") to cheese.arguments!!.getString("subcategoryId"))
    }

    @Test
    fun aStoresLinkOrABrandCategoryOrProductLinkWithoutItsStoreListsTheStoresNearbyThatSellIt() {
        // Without store_id the link screen starts a stores list carried in the StoresListData
        // extra; for brand B1 the title is the brand name and only S1 sells it.
        val almarai = open("nana://home?action=brand&brand_id=B1").getParcelableExtra<StoresListData>("STORES_DEEPLINK_RESPONSE")!!
        assertEquals("Almarai" to listOf("S1"), almarai.title to almarai.stores.map { it.storeId })
        val care = open("nana://home?action=category&cat=C4").getParcelableExtra<StoresListData>("STORES_DEEPLINK_RESPONSE")!!
        assertEquals(listOf("S3"), care.stores.map { it.storeId })
        // A product link is titled by the product's category, Oral care for P9, not by the
        // product.
        val toothpaste = open("nana://home?action=product&product=P9").getParcelableExtra<StoresListData>("STORES_DEEPLINK_RESPONSE")!!
        assertEquals("Oral care" to listOf("S3"), toothpaste.title to toothpaste.stores.map { it.storeId })
        // The stores action carries its own latitude and longitude; the same point is address A2
        // in the market test.
        val nearby = open("nana://home?action=stores&latitude=24.7743&longitude=46.7386").getParcelableExtra<StoresListData>("STORES_DEEPLINK_RESPONSE")!!
        assertEquals(listOf("S3"), nearby.stores.map { it.storeId })
    }

    @Test
    fun aCartOrCustomProductLinkOpensItOverItsStore() {
        // The cart link opens the store first; the store then starts AllUserListsActivity for S1,
        // read from the store activity's own started activities.
        val cart = store(open("nana://home?action=cart&store=S1"))
        val carts = awaitOnMainLooper { shadowOf(cart).nextStartedActivity }!!
        assertEquals(AllUserListsActivity::class.java.name, carts.component?.className)
        assertEquals("S1", carts.getStringExtra("STORE_ID"))

        // A path-style link rather than a query; the dialog is found by a tag ending in the store
        // id, and the !! fails if it never appears.
        val custom = store(open("nana://add_custom_product/store/S1"))
        awaitOnMainLooper { custom.supportFragmentManager.findFragmentByTag("AddCustomProductDialogFragmentS1") }!!
    }

    @Test
    fun aMarketLinkOpensItsStoreOnTheUsersAddressItDeliversTo() {
        // Signed in, the user's active address is then moved to A2 before the link arrives.
        signIn()
        AddressRepository(addressApi, app).setActiveAddress(AddressEntity(id = "A2", latitude = 24.7743, longitude = 46.7386, title = "Work", manuallyUpdateTitle = false))
        val market = open("nana://home?action=market&store_id=S1")
        assertEquals(StoreActivity::class.java.name, market.component?.className)
        assertEquals("S1", market.getParcelableExtra<StoreEntity>("STORE_ENTITY")?.id)
        // The app switches the active address back to A1, the address saved in init; awaitUntil
        // waits for that change before the check.
        awaitUntil { AddressRepository(addressApi, app).getActiveAddress()?.id == "A1" }
        assertEquals("A1", AddressRepository(addressApi, app).getActiveAddress()?.id)
    }

    @Test
    fun aTermsLinkThroughTheSplashWithNoCountryChosenOpensTheTermsPageWithoutAnAddress() {
        // An empty UserModel is the user with no country chosen; the link arrives as the splash's
        // data URI rather than as a DEEP_LINK extra.
        LocaleProvider.saveUserModel(UserModel())
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent().setData(Uri.parse("nana://home?action=terms"))).setup().get()
        val terms = awaitOnMainLooper { shadowOf(splash).nextStartedActivity }!!
        assertEquals(WebViewActivity::class.java.name, terms.component?.className)
        assertEquals("", terms.getStringExtra("URL"))
    }

    @Test
    fun aPricingPolicyLinkOpensTheOpenOrdersPolicy() {
        signIn()
        // The order screen for O2 is opened and waited on first, because the policy screen is
        // started from it, not from the link screen.
        val order = Robolectric.buildActivity(OrderFullDetailActivity::class.java,
            OrderFullDetailActivity.createIntent(app, "O2", false, false, "Orders")).setup().get()
        awaitUntil { order.findViewById<View>(R.id.order_details_layout).visibility == View.VISIBLE }

        val link = Robolectric.buildActivity(ForgroundDeepLinkActivity::class.java,
            Intent(app, ForgroundDeepLinkActivity::class.java).putExtra("DEEP_LINK", "nana://home?action=pricing_policy")).setup().get()
        // Filters by class, so other activities the order screen starts are skipped until the
        // policy screen shows up.
        val policy = awaitOnMainLooper {
            shadowOf(order).nextStartedActivity?.takeIf { it.component?.className == PricingPolicyMarkDownActivity::class.java.name }
        }!!
        assertEquals("Pricing policy", policy.getStringExtra("title"))
        // The link screen finishes once it has handed the link on.
        assertTrue(link.isFinishing)
    }
}
