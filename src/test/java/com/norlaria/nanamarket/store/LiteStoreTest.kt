/*
 * Opens the lite store for seed store S4 the way a store deep link does, then adds a custom
 * product through the page's dialog and attaches a gallery photo to it. openLiteStore starts a
 * backend from the seed data, signs in and sets the active address. It then runs the deep link
 * activity and builds the activity that one starts. addProductWithPhoto fills the add dialog,
 * finds the new row by its text, and feeds a picked image back as an activity result. The cart row
 * is then read from StoreDatabase by its "custom-" product id, once for a file that exists and
 * once for one that was never written.
 */
package com.norlaria.nanamarket.store

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.dynamicdeeplink.ForgroundDeepLinkActivity
import com.norlaria.nanamarket.store.view.LiteStoreActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import storage.StoreDatabase
import testing.awaitOnMainLooper
import testing.withText
import java.io.File

/** The lite store (seed store S4): opened as the app opens a store, a product the user names goes into its cart with a photo. */
@RunWith(RobolectricTestRunner::class)
class LiteStoreTest {
    private var backend: Backend? = null
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopBackend() {
        backend?.stop()
    }

    /** The seed user, signed in, follows a store link to S4: the link screen saves the store and navigation.openStore opens the lite store. */
    private fun openLiteStore(): LiteStoreActivity {
        val started = Backend(Backend.loadSeed()).start().also { backend = it }
        SetStagingBaseUrlUseCase().execute(started.url)
        val token = started.signIn("966501234567", "a1").get("access_token").asString
        LocaleProvider.saveUserModel(UserModel(userMobile = "966501234567", userId = "1001", userToken = token))
        // This repository is used only to store the active address before the store opens.
        AddressRepository(Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(AddressApi::class.java), app)
            .setActiveAddress(AddressEntity(id = "A1", latitude = 26.43, longitude = 50.1, title = "Home", manuallyUpdateTitle = false))
        // The link carries action=store and store=S4 in its query.
        val link = Intent(app, ForgroundDeepLinkActivity::class.java).putExtra("DEEP_LINK", "nana://home?action=store&store=S4")
        // The link activity is built, and the intent it starts is awaited; it must target
        // LiteStoreActivity.
        val opened = awaitOnMainLooper { shadowOf(Robolectric.buildActivity(ForgroundDeepLinkActivity::class.java, link).setup().get()).nextStartedActivity }!!
        assertEquals(LiteStoreActivity::class.java.name, opened.component?.className)
        return Robolectric.buildActivity(LiteStoreActivity::class.java, opened).setup().get()
    }

    /** Names a product with the page's add button, then picks [photo] from the gallery for its row. */
    private fun addProductWithPhoto(activity: LiteStoreActivity, name: String, photo: Uri) {
        activity.findViewById<View>(R.id.addCustomProduct).performClick()
        // The add button shows an AlertDialog, and its input field is found with a depth-first
        // search of the dialog's decor view.
        val dialog = awaitOnMainLooper { ShadowDialog.getLatestDialog() as? AlertDialog }!!
        dialog.window!!.decorView.editText()!!.setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.customProductsList)
        // An exact 1080 width with an unspecified height lets the list grow to fit its rows, so
        // the row holding the name can be found among its children. The block returns null until
        // that row appears.
        val row = awaitOnMainLooper {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            list.layout(0, 0, 1080, list.measuredHeight)
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.withText(name) != null }
        }!!
        row.findViewById<View>(R.id.addPhoto).performClick()
        // The photo button opens a dialog whose gallery option starts a GET_CONTENT picker for a
        // result.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choose_from_gallery).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // receiveResult hands the chosen Uri back as the picker's result, and idle then runs the
        // work posted to the main looper.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(photo))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the view itself when it is an EditText, else the first EditText found among its
     * children in order, and null for any other leaf.
     */
    private fun View.editText(): EditText? = when (this) {
        is EditText -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).editText() }
        else -> null
    }

    /**
     * single throws if S4's active list holds no row or several rows with this product id.
     */
    private fun cartRow(productId: String) =
        StoreDatabase.getListItems(StoreDatabase.getActiveListId("S4"), "S4").single { it.product_id == productId }

    @Test
    fun aProductTheUserNamesGoesIntoTheCartWithItsPhoto() {
        val activity = openLiteStore()
        // The page shows the store's two banners and two menus.
        assertEquals(2, awaitOnMainLooper { activity.findViewById<ViewPager>(R.id.units).adapter?.count })
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.menuList).adapter?.itemCount)
        // A small file in the cache directory serves as the picked photo.
        val photo = File(app.cacheDir, "olive-oil.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }

        addProductWithPhoto(activity, "Olive oil", Uri.fromFile(photo))

        // The image may be stored after the row itself, so the row is awaited until img is set.
        val row = awaitOnMainLooper { cartRow("custom-Olive oil").takeIf { it.img != null } }!!
        assertEquals("Olive oil", row.title)
        // The row keeps the photo as a JPEG data URI built from the file's contents.
        assertEquals("data:image/jpeg;base64,AQID", row.img)
    }

    @Test
    fun aPhotoThatCannotBeReadIsToldAndTheProductKeepsNone() {
        val activity = openLiteStore()

        // The file is never written, so reading the picked Uri fails.
        addProductWithPhoto(activity, "Saffron", Uri.fromFile(File(app.cacheDir, "missing.jpg")))

        assertEquals(app.getString(R.string.Error_please_try_again_or_upload_another_image), ShadowToast.getTextOfLatestToast())
        // After the failed read, the product stays in the cart with no image.
        assertTrue(cartRow("custom-Saffron").img.isNullOrEmpty())
    }
}
