/*
 * Runs HomeActivity under Robolectric against a Backend seeded from its default data, with loyalty
 * points and a banner link edited in before it starts. Helpers build each scene in a fixed order.
 * signIn saves a session and a selected country, deliverTo saves the active address, and locatedAt
 * grants location and feeds a GPS fix. Only then does home() start the activity that reads them.
 * Checks read the window's visible text, the shown dialogs and the activities Robolectric records
 * as started, waiting with awaitUntil or awaitOnMainLooper before asserting.
 */
package sa.pellario.home.presentation

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import backend.Backend
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.view.AllUserAddressesActivity
import com.norlaria.nanamarket.chat.CustomerSupportActivity
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket_v2.presentation.order.orderRate.OrderRateActivity
import db.AddressApi
import db.AddressRepository
import fx.SetStagingBaseUrlUseCase
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import sa.pellario.home.presentation.storeList.StoreListActionType
import sa.pellario.store.domain.entity.StoreBrandEntity
import sa.pellario.store.domain.entity.StoreEntity
import sa.pellario.store.presentation.StoreActivity
import sa.pellario.home.presentation.storeList.StoresListData
import testing.awaitOnMainLooper
import testing.addressRow
import testing.awaitUntil
import xk.CountriesApi
import xk.CountriesRepository

/** The home screen against the backend stand-in, opened by its own start intent as HomeActivity.launch does. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private val day = 24 * 3600 * 1000L
    /**
     * Read once per test instance, so the seeded award times and the expiry date asserted later
     * share one clock reading.
     */
    private val now = System.currentTimeMillis()

    /** The seed user's points: 150 awarded 10 days ago, 40 that end 15 days from now; a banner links to a business sector. */
    private val seed = Backend.loadSeed().apply {
        getAsJsonObject("loyalty").add("points", JsonArray().apply {
            add(points(150, now - 10 * day))
            // These 40 points were awarded 350 days ago. The first test expects them to expire 15
            // days from now, which is 365 days after the award.
            add(points(40, now - 350 * day))
        })
        // Sets the link of the first banner inside the first banner group. aBannerOpensItsLink
        // expects it to start an activity with BUSINESS_SECTOR set to bakeries.
        getAsJsonArray("banners")[0].asJsonObject.getAsJsonArray("banners")[0].asJsonObject
            .addProperty("deep_link", "nana://home?action=business_sector&sectorId=bakeries")
    }
    /**
     * Started with the edited seed. Each test gets a fresh instance of this class, and so its own
     * Backend.
     */
    private val backend = Backend(seed).start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    /**
     * Used by deliverTo to save the active address each test starts from.
     */
    private val addresses = AddressRepository(Retrofit.Builder().baseUrl(backend.url).build().create(AddressApi::class.java), app)
    /**
     * The LocationManager's shadow lets tests switch the GPS provider on and off and feed it
     * fixes.
     */
    private val gps = shadowOf(app.getSystemService(LocationManager::class.java))

    init {
        // Each test starts from a default UserModel. Tests that skip signIn therefore run without
        // the mobile, ids and tokens that signIn saves.
        LocaleProvider.saveUserModel(UserModel())
        // GPS is on by default. locationTurnedOffIsToldUntilItIsOnAgain turns it off before
        // opening the screen.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * One loyalty record of the seed user 1001, with awarded given in epoch milliseconds.
     */
    private fun points(points: Int, awarded: Long) = JsonObject().apply {
        addProperty("user_id", "1001"); addProperty("points", points); addProperty("awarded", awarded)
    }

    /**
     * Signs user 1001 in with the Backend and saves the returned tokens and device id, then
     * fetches the countries and selects the first. It must run before home() so the screen starts
     * signed in.
     */
    private fun signIn() {
        val session = backend.signIn("966501234567", "home")
        LocaleProvider.saveUserModel(UserModel(userMobile = "966501234567", userId = "1001", userToken = session.get("access_token").asString,
            userRefreshToken = session.get("refresh_token").asString, userDeviceId = session.get("device_id").asString))
        CountriesRepository(Retrofit.Builder().baseUrl(backend.url).build().create(CountriesApi::class.java), app).run {
            // fetchCountries is suspending. runBlocking waits for it so that getCountries on the
            // next line sees the fetched list; first() throws if that list is empty.
            runBlocking { fetchCountries() }
            saveSelectedCountry(getCountries().first())
        }
    }

    /**
     * Saves the active address the home screen starts from. Its title, Home, is the text the
     * header is expected to show.
     */
    private fun deliverTo(id: String?, latitude: Double, longitude: Double) =
        addresses.setActiveAddress(AddressEntity(id = id, latitude = latitude, longitude = longitude, title = "Home", manuallyUpdateTitle = false))

    /**
     * Grants fine location and feeds one GPS fix with 15 m accuracy, stamped with the current
     * time, so the screen finds a fresh position when it asks.
     */
    private fun locatedAt(latitude: Double, longitude: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; accuracy = 15f; time = System.currentTimeMillis()
        })
    }

    /**
     * setup() carries the activity from create through resume and makes it visible, so the screen
     * is live when returned. The default intent carries no extras, like an ordinary start.
     */
    private fun home(intent: Intent = Intent(app, HomeActivity::class.java)) =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()

    /**
     * Collects the text of every visible TextView under view, depth first in child order. A view
     * that is not VISIBLE drops its whole subtree. Buttons and edit fields count too, being
     * TextView subclasses.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun HomeActivity.texts() = texts(window.decorView)

    /**
     * Titles of the AlertDialogs shown so far, read from their appcompat title view. A dialog
     * without a title view is left out.
     */
    private fun dialogTitles() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .mapNotNull { it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() }

    /**
     * Returns the first shown AlertDialog with exactly this title. It throws
     * NoSuchElementException when none has it, so callers wait for the title before calling it.
     */
    private fun dialog(title: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .first { it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == title }

    /** The active address the app saved (a repository reads it when made). */
    private fun activeAddress() = AddressRepository(Retrofit.Builder().baseUrl(backend.url).build().create(AddressApi::class.java), app).activeAddress.value

    @Test
    @Config(qualifiers = "w360dp-h2000dp") // the whole list on screen
    fun listsTheStoresOfTheActiveAddressWithTheBalanceNewsAndPrompts() {
        signIn()
        deliverTo("A1", 24.69, 46.685)
        val home = home()

        // The expected expiry date is now plus 15 days, taken as a UTC calendar date.
        val expiry = Instant.ofEpochMilli(now + 15 * day).atZone(ZoneOffset.UTC).toLocalDate()
        // 190 points is the sum of the two seeded awards: 150 + 40.
        val shown = listOf("Home", "Nana Market Olaya", "Olaya Bakery", "190 points", "40 points expire on $expiry", "2 new", "Preparing your order")
        // The delivery-time label starts with Today or Tomorrow depending on the clock, so it is
        // matched by prefix instead of being listed in shown.
        awaitUntil { home.texts().containsAll(shown) && home.texts().any { it.startsWith("Today") || it.startsWith("Tomorrow") } }
        // If an expected text is missing, the failure message lists every visible text.
        assertTrue(home.texts().toString(), home.texts().containsAll(shown))
        // The delivered order O1 asks for its rating, the app for a rating of its own.
        awaitUntil { dialogTitles().size == 2 }
        assertEquals(setOf("How was your order from Olaya Bakery?", "Enjoying Nana?"), dialogTitles().toSet())
        // The country's chat database was signed in to with the user's token.
        assertTrue(LocaleProvider.getUserModel().firebaseToken.isNotBlank())

        // The app rating prompt's positive button opens the store listing: an ACTION_VIEW with a
        // market URI built from the app's package name.
        dialog("Enjoying Nana?").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // takeIf makes the lambda return null until the next recorded start is the ACTION_VIEW
        // one.
        val opened = awaitOnMainLooper { shadowOf(home).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
        assertEquals("market://details?id=${app.packageName}", opened?.dataString)
        // The order's prompt opens the order's rating.
        dialog("How was your order from Olaya Bakery?").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val rating = awaitOnMainLooper { shadowOf(home).nextStartedActivity?.takeIf { it.component?.className == OrderRateActivity::class.java.name } }
        // ORDER_ID carries O1, the order the prompt was raised for.
        assertEquals("O1", rating?.getStringExtra("ORDER_ID"))
    }

    @Test
    fun aBannerOpensItsLink() {
        signIn()
        deliverTo("A1", 24.69, 46.685)
        // The controller is kept so that the link's intent can be sent back into this same running
        // activity below.
        val screen = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup()
        val home = screen.get()
        // The click goes to the banner image's parent, the view that handles it.
        val banner = awaitOnMainLooper { home.window.decorView.findViewById<View>(R.id.ivBanner) }!!
        (banner.parent as View).performClick()
        // The seeded link's sectorId=bakeries comes back as the BUSINESS_SECTOR extra.
        val opened = awaitOnMainLooper { shadowOf(home).nextStartedActivity?.takeIf { it.hasExtra("BUSINESS_SECTOR") } }
        assertEquals("bakeries", opened?.getStringExtra("BUSINESS_SECTOR"))
        // The link comes back to the running home (single top), which opens the sector.
        screen.newIntent(opened)
        val host = home.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        // The sector opens as the filterBusinessSectorDialogFragment destination of the home's
        // navigation graph.
        awaitUntil { host.navController.currentDestination?.id == R.id.filterBusinessSectorDialogFragment }
    }

    @Test
    fun votesForServiceWhereNoStoreDelivers() {
        signIn()
        // A3 lies where no store delivers, so the home shows the vote prompt instead of stores.
        deliverTo("A3", 21.54, 39.17)
        val home = home()
        val vote = home.findViewById<View>(R.id.actionBtn1)
        // Both the message and the vote button must be present before the click.
        awaitUntil { "Wait for us!" in home.texts() && vote.visibility == View.VISIBLE }
        // Voting is expected to hide the button and to thank the user with a toast.
        vote.performClick()

        awaitUntil { vote.visibility == View.GONE }
        assertEquals("Thanks! We'll let you know when we deliver here.", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, vote.visibility)

        // Another address chosen on the saved addresses screen takes the header's place of the message.
        val header = home.findViewById<TextView>(R.id.tvAddress)
        // While no store delivers, the header shows this message instead of the address title.
        assertEquals("We don't deliver to your current location yet", header.text.toString())
        // The saved addresses screen is a separate activity built on its own. Even so, the running
        // home's header changes without being reopened.
        val saved = Robolectric.buildActivity(AllUserAddressesActivity::class.java).setup().get()
        addressRow(saved.binding.addressesList, "Work").performClick()
        awaitUntil { header.text.toString() == "Work" }
        assertEquals("Work", header.text.toString())
    }

    @Test
    fun farFromTheActiveAddressTheDetectedLocationCanReplaceIt() {
        signIn()
        deliverTo("A1", 24.69, 46.685)
        // The fix lies about 2.6 km north and 1 km west of A1's saved point. That is far enough
        // for the screen to ask whether to replace Home.
        locatedAt(24.7136, 46.6753)
        home()

        awaitUntil { "You seem to be far from Home" in dialogTitles() }
        dialog("You seem to be far from Home").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitUntil { activeAddress()?.latitude == 24.7136 }
        // The address keeps its id A1 and takes the fix's coordinates, so it is updated in place
        // rather than added as a new one.
        assertEquals(Triple("A1", 24.7136, 46.6753), activeAddress()?.run { Triple(id, latitude, longitude) })
    }

    @Test
    fun aNewUserHomeTakesTheDetectedLocationAsItsAddress() {
        // There is no signIn and no deliverTo here. The GPS fix is the only position the screen
        // has, at the same point A1 uses in other tests.
        locatedAt(24.69, 46.685)
        val home = home()

        awaitUntil { "Nana Market Olaya" in home.texts() }
        assertEquals(24.69 to 46.685, activeAddress()?.run { latitude to longitude })
    }

    @Test
    fun aRefusedLocationPermissionIsToldInTheHeader() {
        // The permission is never granted here, so the screen asks for it when it starts.
        deliverTo("A1", 24.69, 46.685)
        val home = home()
        // Answers the screen's last permission request as refused, as the system would after the
        // user declines.
        val request = shadowOf(home).lastRequestedPermission
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        awaitUntil { "Allow location access to find stores near you" in home.texts() }
        assertTrue("Allow location access to find stores near you" in home.texts())
    }

    @Test
    fun locationTurnedOffIsToldUntilItIsOnAgain() {
        // GPS is turned off before the screen starts. The same screen is expected to notice when
        // it comes back on, without being reopened.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        deliverTo("A1", 24.69, 46.685)
        val home = home()
        awaitUntil { "Location service is off" in home.texts() }

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        awaitUntil { "Home" in home.texts() }
        assertTrue("Home" in home.texts())
    }

    @Test
    fun theHelpCenterCancelsTheActiveOrder() {
        signIn()
        deliverTo("A1", 24.69, 46.685)
        val home = home()
        awaitUntil { "Preparing your order" in home.texts() }

        home.findViewById<View>(R.id.btnHelp).performClick()
        // Item 0 of the Help dialog's list is the cancel action. performItemClick needs a row
        // view, which is taken from the list's own adapter.
        dialog("Help").listView.run { performItemClick(adapter.getView(0, null, this), 0, 0) }
        // Waits for both the toast and the removal of the order's status text, so the assertions
        // below see the finished cancel.
        awaitUntil { ShadowToast.getTextOfLatestToast() != null && "Preparing your order" !in home.texts() }
        assertEquals("Order O2 was cancelled", ShadowToast.getTextOfLatestToast())
        assertTrue("Preparing your order" !in home.texts())
    }

    @Test
    fun theHelpCenterOpensTheSupportChat() {
        // There is no signIn here. Unlike the signed-in tests above, where Help shows a dialog,
        // this click starts CustomerSupportActivity.
        deliverTo("A1", 24.69, 46.685)
        val home = home()
        home.findViewById<View>(R.id.btnHelp).performClick()

        val opened = awaitOnMainLooper { shadowOf(home).nextStartedActivity?.takeIf { it.component?.className == CustomerSupportActivity::class.java.name } }
        assertTrue(opened != null)
    }

    @Test
    fun anOrderOnItsWayIsNotCancelled() {
        // Moves the seed's second order to the on_the_way level before signIn and the screen
        // start. The card is then expected to read On the way and the cancel to be refused.
        seed.getAsJsonArray("orders")[1].asJsonObject.addProperty("level", "on_the_way")
        signIn()
        deliverTo("A1", 24.69, 46.685)
        val home = home()
        awaitUntil { "On the way" in home.texts() }

        home.findViewById<View>(R.id.btnHelp).performClick()
        // The same cancel action as in theHelpCenterCancelsTheActiveOrder: item 0 of the Help
        // list.
        dialog("Help").listView.run { performItemClick(adapter.getView(0, null, this), 0, 0) }
        awaitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Order O2 can't be cancelled now", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theOnlyStoreOfTheAddressOpensByItself() {
        // A2's point is served by exactly one store, S3, which the screen opens straight away
        // without a tap.
        deliverTo("A2", 24.7743, 46.7386)
        val home = home()

        val opened = awaitOnMainLooper { shadowOf(home).nextStartedActivity?.takeIf { it.component?.className == StoreActivity::class.java.name } }
        // getParcelableExtra without a class argument is deprecated in newer Android APIs, so the
        // warning is silenced.
        @Suppress("DEPRECATION")
        assertEquals("S3", opened?.getParcelableExtra<StoreEntity>("STORE_ENTITY")?.id)
    }

    @Test
    fun aStoreListLinkShowsItsStoresAndOpensThePickedOne() {
        deliverTo("A1", 24.69, 46.685)
        // The store list link's data holds the title Almarai, stores S1 and S2, and a Brand action
        // for B1. It is passed as an extra of the start intent.
        val stores = listOf(Store().apply { storeId = "S1"; setName("Nana Market Olaya") }, Store().apply { storeId = "S2"; setName("Olaya Bakery") })
        val home = home(Intent(app, HomeActivity::class.java)
            .putExtra("STORES_DEEPLINK_RESPONSE", StoresListData("Almarai", 2, stores, StoreListActionType.Brand("B1"))))

        // The link's stores open as a bottom sheet dialog over the home.
        val sheet = awaitOnMainLooper { ShadowDialog.getShownDialogs().firstOrNull { it is BottomSheetDialog } }!!
        // A Today or Tomorrow label shows that the stores' delivery times have loaded.
        awaitUntil { texts(sheet.window!!.decorView).any { it.startsWith("Today") || it.startsWith("Tomorrow") } }
        assertTrue(texts(sheet.window!!.decorView).containsAll(listOf("Almarai", "Nana Market Olaya", "Olaya Bakery")))

        val list = sheet.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.storesRv)
        // Adapter position 1 is the second store, S2.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The picked store opens with the link's title, Almarai, passed as the Brand_EXTRA brand.
        val opened = awaitOnMainLooper { shadowOf(home).nextStartedActivity?.takeIf { it.component?.className == StoreActivity::class.java.name } }
        @Suppress("DEPRECATION")
        assertEquals("S2" to "Almarai", opened?.run { getParcelableExtra<StoreEntity>("STORE_ENTITY")?.id to getParcelableExtra<StoreBrandEntity>("Brand_EXTRA")?.title })
    }
}
