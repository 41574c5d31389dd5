package testing

import android.app.Application
import android.content.Intent
import androidx.navigation.fragment.NavHostFragment
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.dynamicdeeplink.ForgroundDeepLinkActivity
import db.AddressApi
import db.AddressRepository
import locale.LocaleProvider
import nana.client.address.boundaries.entities.AddressEntity
import nana.client.integration.userModel.UserModel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import sa.pellario.store.presentation.StoreActivity

/**
 * Opens store S1's page through a store link for an address it delivers to, as a guest (the user model outlives a
 * test in this process); gives the page's navigation host.
 */
fun openStorePage(app: Application): NavHostFragment {
    LocaleProvider.saveUserModel(UserModel())
    AddressRepository(Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(AddressApi::class.java), app)
        .setActiveAddress(AddressEntity(id = "A1", latitude = 24.69, longitude = 46.685, title = "Home", manuallyUpdateTitle = false))
    val link = Intent(app, ForgroundDeepLinkActivity::class.java).putExtra("DEEP_LINK", "nana://home?action=store&store=S1")
    val opened = awaitOnMainLooper { shadowOf(Robolectric.buildActivity(ForgroundDeepLinkActivity::class.java, link).setup().get()).nextStartedActivity }!!
    val activity = Robolectric.buildActivity(StoreActivity::class.java, opened).setup().get()
    return activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
}
