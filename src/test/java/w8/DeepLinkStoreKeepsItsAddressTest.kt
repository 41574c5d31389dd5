package w8

import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.store.model.Store
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit

/** A store that a deep link opened is saved with the address it was opened for, which the store reads back. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkStoreKeepsItsAddressTest {

    @Test
    fun savedStoreReadsBackItsAddress() {
        val api = Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(DeepLinkApi::class.java)
        Repository(api).saveStore(Store().apply { storeId = "S1" }, Address(addressId = "A1"))

        assertEquals("A1", Store().apply { storeId = "S1" }.getaddress_ID())
        assertEquals(null, Store().apply { storeId = "S2" }.getaddress_ID())
    }
}
