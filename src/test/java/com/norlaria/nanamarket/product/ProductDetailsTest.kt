/*
 * Robolectric tests that open product details the way the app's link handling and the barcode
 * scanner open them, against a backend. The init block signs user 1001 in and sets
 * AppController.currentStore to S1; the screens read both from global state. Screens are built
 * only from intents the app itself started, and details() checks each intent's target first. List
 * contents are read by binding every adapter position directly. Rotation cases use the
 * controller's recreate() to check what survives a new activity.
 */
package com.norlaria.nanamarket.product

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.dynamicdeeplink.view.DeepLinkViewHelper
import com.norlaria.nanamarket.favourite.view.FavouritePastActivity
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.product.viewmodel.ProductDetailsMainViewModel
import com.norlaria.nanamarket.store.model.Store
import dj.BarcodeScanner
import fx.SetStagingBaseUrlUseCase
import locale.LocaleProvider
import nana.client.integration.userModel.UserModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import storage.StoreDatabase
import testing.awaitOnMainLooper
import testing.awaitUntil
import utils.ActivationKeys
import y8.DeepLinkParams
import y8.DeepLinkType

/** A product link and a scanned barcode open the product's details, where it goes in the cart and among the favourites; a product not there is told. */
@RunWith(RobolectricTestRunner::class)
class ProductDetailsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }

    init {
        val token = backend.signIn("966501234567", "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = "966501234567", userId = "1001", userToken = token))
        // Global state that the details and cart code read as the current store; later tests link
        // into S3 without changing it.
        AppController.currentStore = Store().apply { storeId = "S1"; setName("Nana Market Olaya"); currency = "SAR" }
    }

    @After
    fun stopBackend() = backend.stop()

    private fun details(intent: android.content.Intent): ProductItemDetailsActivity {
        // Fails at this point if the link or scanner started some other screen, before anything is
        // built from the intent.
        assertEquals(ProductItemDetailsActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ProductItemDetailsActivity::class.java, intent).setup().get()
    }

    private fun ProductItemDetailsActivity.title() = findViewById<TextView>(R.id.product_title).text.toString()

    /**
     * Draws the code as a CODE_128 barcode and hands it to the scanner as a camera preview frame
     * would arrive.
     */
    private fun scan(code: String): ScanProductBarcodeActivity {
        // The categories and search screens start it from their activity.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ScanProductBarcodeActivity.start(host, "S1", 0, null, null)
        val screen = Robolectric.buildActivity(ScanProductBarcodeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val matrix = MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 400, 100)
        // Turns ZXing's BitMatrix into row-major ARGB pixels: index i maps to x = i % 400 and y =
        // i / 400, so index 401 is (1, 1). Set modules become opaque black, and -1 (0xFFFFFFFF) is
        // opaque white.
        val pixels = IntArray(400 * 100) { if (matrix.get(it % 400, it / 400)) 0xFF000000.toInt() else -1 }
        (screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as BarcodeScanner).onPreviewFrame(pixels, 400, 100)
        return screen
    }

    /** A product link of the store, as the app's link handling opens it. */
    private fun productLink(storeId: String, productId: String): ProductItemDetailsActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The observer gets the product link type, the store and product params, and a Product
        // carrying the id. The activity it starts on the host is then checked and built by
        // details().
        DeepLinkViewHelper.linkObserver(host).onChanged(Pair(DeepLinkType.Product,
            DeepLinkParams(arrayMapOf("store_id" to storeId, "product" to productId), Product().apply { pro_id = productId })))
        return details(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun theProductLinkOpensItsDetailsWhereItGoesInTheCartAndTheFavourites() {
        val screen = productLink("S1", "P3")
        assertEquals("Tomatoes", awaitOnMainLooper { screen.title().takeIf { it.isNotEmpty() } })

        screen.findViewById<android.view.View>(R.id.plus_button).performClick()
        // The plus tap writes to the store's active list in StoreDatabase on a later main-looper
        // turn, so the list is awaited.
        awaitUntil { StoreDatabase.getListItems(StoreDatabase.getActiveListId("S1"), "S1").isNotEmpty() }
        // Tomatoes are weighed: a first tap puts in the least the store sells.
        assertEquals(listOf("P3" to 0.25), StoreDatabase.getListItems(StoreDatabase.getActiveListId("S1"), "S1").map { it.product_id to it.quantity })

        screen.findViewById<android.view.View>(R.id.favourite_button).performClick()
        // The favourites list is opened only after the view model reports the favourite saved, so
        // it can include the tomatoes.
        awaitUntil { screen.favouriteViewModel.favouriteUpdated.value == true }
        val favourites = Robolectric.buildActivity(FavouritePastActivity::class.java,
            android.content.Intent(app, FavouritePastActivity::class.java).setAction(ActivationKeys.ACTION_FAVOURITE)).setup().get()
            .findViewById<RecyclerView>(R.id.productsRecyclerView)
        // The favourites screen loads the backend's list for this user, which counts three items
        // once P3 is among them.
        awaitUntil { favourites.adapter?.itemCount == 3 }
        assertEquals(3, favourites.adapter?.itemCount)
    }

    /** A list's rows as its adapter makes them (the sizes scroll sideways, a screen wide each). */
    private fun ProductItemDetailsActivity.rows(list: Int): List<View> {
        val parent = findViewById<RecyclerView>(list)
        @Suppress("UNCHECKED_CAST") val adapter = parent.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creating and binding a view holder for each position through the adapter gives every
        // item a view. A layout pass would build only the rows that fit on screen, and each size
        // is a full screen wide.
        return (0 until adapter.itemCount).map { adapter.createViewHolder(parent, adapter.getItemViewType(it)).apply { adapter.bindViewHolder(this, it) }.itemView }
    }

    /**
     * A row is read from its own text if it is a TextView, and otherwise from its
     * android.R.id.text1 child.
     */
    private fun ProductItemDetailsActivity.texts(list: Int) = rows(list).map { (it as? TextView ?: it.findViewById<TextView>(android.R.id.text1)).text.toString() }

    @Test
    fun theDetailsShowTheProductsSizesVariationsAndBundlesAndASizePickedIsShown() {
        val screen = productLink("S3", "P9")
        // Sizes and bundles arrive from the backend after the screen opens, so both are awaited
        // before any list is read.
        awaitUntil { screen.rows(R.id.sizes_recycler).isNotEmpty() && screen.rows(R.id.bundles_recycler).isNotEmpty() }

        assertEquals(listOf("Sensodyne toothpaste 75 ml piece", "Sensodyne toothpaste 100 ml piece"), screen.texts(R.id.sizes_recycler))
        assertEquals(listOf("Sensodyne whitening toothpaste 75 ml"), screen.texts(R.id.variations_recycler))
        assertEquals(listOf("Sensodyne twin pack 2 x 75 ml"), screen.texts(R.id.bundles_recycler))
        // Picking the second size (100 ml) switches the screen to that product, and the new title
        // is awaited by its ending.
        screen.rows(R.id.sizes_recycler)[1].performClick()
        assertEquals("Sensodyne toothpaste 100 ml", awaitOnMainLooper { screen.title().takeIf { it.endsWith("100 ml") } })
    }

    @Test
    fun theSizesShowOnceWhenTheDetailsAreRecreated() {
        // A second screen is built from the link's intent, because only a controller can recreate
        // its activity.
        val controller = Robolectric.buildActivity(ProductItemDetailsActivity::class.java, productLink("S3", "P9").intent).setup()
        awaitUntil { controller.get().rows(R.id.sizes_recycler).size == 2 }

        var loads = 0
        // observeForever delivers the current value at once if it is already set, making the count
        // 1. The reload after recreate sets the value again, making it 2.
        ViewModelProvider(controller.get())[ProductDetailsMainViewModel::class.java].allowedProducts.observeForever { loads++ }
        // As on rotation: the view model hands its sizes to the new screen, which loads the product again.
        controller.recreate()
        awaitUntil { loads == 2 }
        // Still two sizes after recreation, not four: the retained sizes and the reloaded product
        // are not shown twice.
        assertEquals(listOf("Sensodyne toothpaste 75 ml piece", "Sensodyne toothpaste 100 ml piece"), controller.get().texts(R.id.sizes_recycler))
    }

    @Test
    fun aReportTypedAfterTheScreenTurnsIsSentOnTheProduct() {
        val controller = Robolectric.buildActivity(ProductItemDetailsActivity::class.java, productLink("S1", "P3").intent).setup()
        awaitUntil { controller.get().title().isNotEmpty() }
        controller.get().findViewById<View>(R.id.report_button).performClick()
        // As on rotation: the report dialog comes back with the new screen.
        controller.recreate()
        // The dialog shown after recreation is the one typed into; takeIf keeps polling until a
        // dialog is actually showing.
        val dialog = awaitOnMainLooper { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }!!
        dialog.findViewById<EditText>(R.id.dialog_input).setText("Too soft")
        dialog.findViewById<View>(R.id.dialog_positive).performClick()
        // The toast names the product the report was about, Tomatoes for P3.
        assertEquals("Thank you, your report on Tomatoes was sent", awaitOnMainLooper { ShadowToast.getTextOfLatestToast() })
    }

    @Test
    fun aScannedBarcodeOpensItsProductAndAnUnknownOneOrALinkedProductTheStoreLacksIsTold() {
        val found = scan("6281000000011")
        val intent = awaitOnMainLooper { shadowOf(found).nextStartedActivity }!!
        assertEquals("Bananas", awaitOnMainLooper { details(intent).title().takeIf { it.isNotEmpty() } })

        // An unknown code opens no product; the scanner screen shows its not-found dialog instead.
        scan("1234567")
        val dialog = awaitOnMainLooper { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }!!
        assertEquals(app.getString(R.string.sorry_product_not_found), dialog.findViewById<TextView>(R.id.dialog_message).text.toString())

        // The toothpaste is sold in another store: its details screen tells the backend's refusal.
        productLink("S1", "P9")
        // takeIf keeps polling until the latest toast is exactly this text, rather than taking
        // whatever toast came last.
        assertEquals("Not Found", awaitOnMainLooper { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Not Found" } })
    }
}
