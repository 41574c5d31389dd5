package sa.pellario.home.presentation

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.fragment.NavHostFragment
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.store.model.Store
import db.AddressApi
import db.AddressRepository
import ew.LoadDarkStoreCardTimeSlotsUseCase
import lj.GetActiveAddressFlowUseCase
import nana.client.address.boundaries.entities.AddressEntity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import sa.pellario.home.data.ActiveOrderResponse
import sa.pellario.home.data.BusinessSectorResponse
import sa.pellario.home.data.FirstTimeSlotResponse
import sa.pellario.home.data.HomeApi
import sa.pellario.home.data.HomeRepository
import sa.pellario.home.data.HomeResponse
import sa.pellario.home.domain.usecases.GetActiveOrderChangesFlowUseCase
import sa.pellario.home.domain.usecases.GetHomeComponentsUseCase
import sa.pellario.home.domain.usecases.GetStoresListExtraDetailsUseCase

/** The home screen lists the stores that deliver to the active address, each with its first time slot. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    /** Stores deliver only near 24.7, 46.6. */
    private val api = object : HomeApi {
        override suspend fun getHome(latitude: Double, longitude: Double) =
            if (latitude != 24.7 || longitude != 46.6) HomeResponse()
            else HomeResponse(businessSectors = listOf(BusinessSectorResponse(id = "groceries", title = "Groceries",
                stores = listOf(store("s1", "Fresh Market"), store("s2", "Corner Bakery")))))

        override suspend fun getActiveOrder() = ActiveOrderResponse()

        override suspend fun getFirstTimeSlot(storeId: String, latitude: Double, longitude: Double) =
            FirstTimeSlotResponse(deliveryMsg = "Today by 5 PM from $storeId", isOpenStore = true)
    }

    private fun store(id: String, name: String) = Store().apply { storeId = id; setName(name) }

    @Test
    fun listsTheStoresOfTheActiveAddressWithTheirTimeSlots() {
        val context = RuntimeEnvironment.getApplication()
        val addresses = AddressRepository(Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(AddressApi::class.java), context)
        addresses.setActiveAddress(AddressEntity(id = "A1", latitude = 24.7, longitude = 46.6, title = "Home", manuallyUpdateTitle = false))
        val home = HomeRepository(api)
        HostActivity.factory = viewModelFactory {
            initializer {
                HomeViewModel(GetActiveAddressFlowUseCase(addresses), GetHomeComponentsUseCase(home),
                    GetActiveOrderChangesFlowUseCase(home), GetStoresListExtraDetailsUseCase(LoadDarkStoreCardTimeSlotsUseCase(home)))
            }
        }

        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        repeat(3) { shadowOf(Looper.getMainLooper()).idle() }

        val texts = texts(activity.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Home", "Fresh Market", "Corner Bakery", "Today by 5 PM from s1")))
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Hosts the home graph as HomeActivity does, with the view model built from the test's backend. */
    class HostActivity : FragmentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_home)
            (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
                .navController.setGraph(R.navigation.home_nav_graph, null)
        }

        override val defaultViewModelProviderFactory: ViewModelProvider.Factory
            get() = factory!!

        companion object {
            var factory: ViewModelProvider.Factory? = null
        }
    }
}
