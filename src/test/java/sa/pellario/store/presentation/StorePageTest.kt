/*
 * Exercises the store page under Robolectric against a local Backend started from a seed, with
 * every section loaded over HTTP. signIn must run before any page opens: it starts the backend,
 * points the staging base URL at it, saves a user model carrying the returned token and sets the
 * active address. Each test then opens StoreActivity, takes its single StoreFragment and waits for
 * the view model's apisCallStack to read -1. Only then does it inspect the adapter's items by view
 * type, and @After stops whichever backend signIn started.
 */
package sa.pellario.store.presentation

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.store.model.Store
import com.google.gson.JsonArray
import db.AddressApi
import db.AddressRepository
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.address.boundaries.entities.AddressEntity
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import sa.pellario.home.presentation.HomeActivity
import storemapping.StoreMapper
import testing.awaitOnMainLooper
import testing.awaitUntil
import androidx.startup.AppInitializer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.norlaria.nanamarket.AppController
import kotlinx.coroutines.runBlocking
import remoteconfig.FetchRemoteConfigUseCase
import testing.launcherIntent
import utils.ActivationKeys

/** The store page: opened from the home screen, each section loaded from the backend; a failing section says so. */
@RunWith(RobolectricTestRunner::class)
class StorePageTest {
    /**
     * Null until signIn runs, so stopBackend does nothing in a test that never started one.
     */
    private var backend: Backend? = null
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same address is made active in signIn and passed to StoreActivity.launch, so both the
     * saved state and the intent agree.
     */
    private val address = AddressEntity(id = "A1", latitude = 24.69, longitude = 46.685, title = "Home", manuallyUpdateTitle = false)

    @After
    fun stopBackend() {
        backend?.stop()
    }

    /** The seed user, signed in through the stand-in, at an address that S1 delivers to. */
    private fun signIn(seed: com.google.gson.JsonObject = Backend.loadSeed()) {
        // Stored in the field before any later step, so @After still stops the server if signing
        // in or saving fails.
        val started = Backend(seed).start().also { backend = it }
        SetStagingBaseUrlUseCase().execute(started.url)
        // The token is read from the access_token member of the sign-in response and throws if it
        // is absent.
        val token = started.signIn("966501234567", "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = "966501234567", userId = "1001", userToken = token))
        // The repository needs an AddressApi to be built; a Retrofit on a loopback base URL
        // provides one for setActiveAddress.
        AddressRepository(Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(AddressApi::class.java), app)
            .setActiveAddress(address)
    }

    /**
     * single() throws unless the nav host holds exactly one StoreFragment.
     */
    private fun storePage(activity: StoreActivity): StoreFragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        return host.childFragmentManager.fragments.filterIsInstance<StoreFragment>().single()
    }

    private fun sections(page: StoreFragment) = StoreFragment.getAdapterOf(page).getItems()

    /**
     * Depth-first in child order; returns the first view whose text equals the given string
     * exactly, or null.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    fun aStoreTappedOnTheHomeScreenOpensItsPageWithEverySection() {
        signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The store's card, below the active order's (which shows the store's name too).
        val card = awaitOnMainLooper { home.window.decorView.withText("Groceries in 30 minutes") }!!
        // Climbs from the text view through its parents and clicks the first one with a click
        // listener; first() throws if none has one.
        generateSequence(card) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

        // Waits for a started intent aimed at StoreActivity; intents for other activities are
        // passed over.
        val opened = awaitOnMainLooper { shadowOf(home).nextStartedActivity?.takeIf { it.component?.className == StoreActivity::class.java.name } }!!
        // Building StoreActivity from the captured intent gives it the extras the home screen put
        // there.
        val page = storePage(Robolectric.buildActivity(StoreActivity::class.java, opened).setup().get())
        awaitUntil { StoreFragment.getStoreViewModelOf(page).apisCallStack.value == -1 }

        val items = sections(page)
        // Thirteen sections with view types 0 to 12, one each and in that order, so a list index
        // equals its view type.
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), items.map { it.viewType() })
        // Gives the product ids of the one item of that type; kinds without a product list give an
        // empty set, and single() throws if the type occurs other than once.
        fun ids(type: Int) = when (val item = items.single { it.viewType() == type }) {
            is StoreItem.OffersItem -> item.products
            is StoreItem.PickedForYouItem -> item.products
            is StoreItem.BuyAgainItem -> item.products
            is StoreItem.FavouritesItem -> item.products
            else -> emptyList()
        }.map { it.pro_id }.toSet()
        // S1's offers and products, the products of the user's earlier order there and their favourites, from the seed.
        assertEquals(setOf("P1", "P5"), ids(6))
        assertEquals(setOf("P1", "P2", "P3", "P4", "P5", "P6"), ids(8))
        assertEquals(setOf("P2", "P5"), ids(10))
        assertEquals(setOf("P1", "P4"), ids(12))
        // Index 4 is the categories section because the order of view types was asserted above.
        assertEquals(listOf("Fruits and vegetables", "Dairy and eggs"), (items[4] as StoreItem.CategoriesItem).categories.map { it.title })
        // The unpaid-order banner is the formatted string with order O2.
        assertEquals(app.getString(R.string.store_not_paid_order, "O2"), StoreFragment.getMainBindingOf(page).notPaidOrder.text.toString())
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    fun whereTheRemoteConfigSaysBThePageRecommendsProductsAndItsMoreLinkOpensThem() {
        // Sign-in happens first; the published value is set before the app start below reads
        // remote config.
        signIn()
        // Published on the remote config's console; the app reads it at its start.
        FirebaseRemoteConfig.getInstance().published["support_phone"] = "B"
        try {
            // Clears AppInitializer's static instance, so the providers launcherIntent sets up
            // start from a fresh one in this process.
            AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
            launcherIntent()
            // Waits until the restarted initialisation has put the published value into
            // AppController.
            awaitUntil { AppController.supportPhone == "B" }
            StoreActivity.launch(app, StoreMapper().toStoreEntity(Store().apply { storeId = "S1"; currency = "SAR" }), address,
                intentFlags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            val page = storePage(Robolectric.buildActivity(StoreActivity::class.java, shadowOf(app).nextStartedActivity).setup().get())
            awaitUntil { StoreFragment.getStoreViewModelOf(page).apisCallStack.value == -1 }

            // S1's products, the best stocked first, in place of "Picked for you".
            val items = sections(page)
            // The recommended section holds exactly this order of ids.
            assertEquals(listOf("P4", "P5", "P3", "P1", "P2", "P6"), items.filterIsInstance<StoreItem.RecommendedItem>().single().products.map { it.pro_id })
            assertFalse(items.any { it is StoreItem.PickedForYouItem })
            // The header is the parent of the section's title text, which is where btnMore lives.
            val header = awaitOnMainLooper { page.view?.withText(app.getString(R.string.store_recommended_products_section))?.parent as View? }!!
            header.findViewById<View>(R.id.btnMore).performClick()
            // The More button starts an activity with the recommended action.
            assertEquals(ActivationKeys.ACTION_RECOMMENDED, shadowOf(page.requireActivity()).nextStartedActivity.action)
        } finally {
            // Clearing and refetching keeps the "B" value from carrying over into later tests in
            // the same process.
            FirebaseRemoteConfig.getInstance().published.clear()
            runBlocking { FetchRemoteConfigUseCase(app)() }
        }
    }

    @Test
    fun aSectionThatFailsSaysSoAndTheOthersStillShow() {
        // A catalogue whose brands are missing: the brands section's call fails on the backend.
        signIn(Backend.loadSeed().apply { add("brands", JsonArray()) })
        // setShowBrands(true) makes the page ask for the brands section, whose data the seed above
        // replaced with an empty array.
        val store = StoreMapper().toStoreEntity(Store().apply { storeId = "S1"; setName("Nana Market Olaya"); setShowBrands(true); currency = "SAR" })
        StoreActivity.launch(app, store, address, intentFlags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        val page = storePage(Robolectric.buildActivity(StoreActivity::class.java, shadowOf(app).nextStartedActivity).setup().get())
        awaitUntil { StoreFragment.getStoreViewModelOf(page).apisCallStack.value == -1 }

        // The failure surfaces as a toast naming the brands section.
        assertEquals(app.getString(R.string.store_section_failed, app.getString(R.string.brands_section)), ShadowToast.getTextOfLatestToast())
        val types = sections(page).map { it.viewType() }
        // Passing the types as the message prints the whole list when the check fails.
        assertFalse(types.toString(), 1 in types)
        // Sections 2, 4, 6 and 8 still load despite the brands failure.
        assertTrue(types.toString(), types.containsAll(listOf(2, 4, 6, 8)))
    }
}
