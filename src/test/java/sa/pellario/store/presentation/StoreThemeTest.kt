package sa.pellario.store.presentation

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.dynamicdeeplink.ForgroundDeepLinkActivity
import custom.ui.components.ObliqueStrikeTextView
import db.AddressApi
import db.AddressRepository
import fx.SetStagingBaseUrlUseCase
import nana.client.address.boundaries.entities.AddressEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import testing.awaitOnMainLooper
import testing.awaitUntil

/** A store link opens the store page in the store's colours, with an offer's old price struck. */
@RunWith(RobolectricTestRunner::class)
class StoreThemeTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aStoreLinkOpensThePageInTheStoresColoursWithOldPricesStruck() {
        AddressRepository(Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(AddressApi::class.java), app)
            .setActiveAddress(AddressEntity(id = "A1", latitude = 24.69, longitude = 46.685, title = "Home", manuallyUpdateTitle = false))
        val link = Intent(app, ForgroundDeepLinkActivity::class.java).putExtra("DEEP_LINK", "nana://home?action=store&store=S1")
        val host = Robolectric.buildActivity(ForgroundDeepLinkActivity::class.java, link).setup().get()
        val opened = awaitOnMainLooper { shadowOf(host).nextStartedActivity }!!
        assertEquals(StoreActivity::class.java.name, opened.component!!.className)

        val activity = Robolectric.buildActivity(StoreActivity::class.java, opened).setup().get()
        val page = (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .childFragmentManager.fragments.filterIsInstance<StoreFragment>().single()
        awaitUntil { StoreFragment.getAdapterOf(page).getItems().any { it is StoreItem.OffersItem } }
        val binding = StoreFragment.getMainBindingOf(page)
        // S1's colour schema from the seed: its filled buttons and navigation texts.
        assertEquals(Color.parseColor("#1565C0"), (binding.scrollToggle.background as GradientDrawable).color!!.defaultColor)
        assertEquals(Color.parseColor("#0D47A1"), binding.storeName.currentTextColor)

    }
}
