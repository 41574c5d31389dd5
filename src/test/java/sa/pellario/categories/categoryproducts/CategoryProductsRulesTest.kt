/*
 * Checks how GetSubCategoryProductsUseCase lists a category's products from a local Backend. The
 * titles helper sends one request for store "S1", filling in only the category, brands, promotion
 * type and sort order, and returns the product titles of the first page. The assertions show that
 * category C2 gathers products from several sub-categories, that brands and the promotion type
 * narrow the list, and that the sort order changes it.
 */
package sa.pellario.categories.categoryproducts

import backend.Backend
import di.NetworkModule
import domain.GetSubCategoryProductsUseCase
import domain.SubcategoryProductsParams
import fx.GetStagingBaseUrlUseCase
import fx.SetStagingBaseUrlUseCase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.firstPage

/** A category's products hold its sub-categories'; brands and promotion types narrow them, the sort orders them by price. */
@RunWith(RobolectricTestRunner::class)
class CategoryProductsRulesTest {
    private val backend = Backend().start().also { SetStagingBaseUrlUseCase().execute(it.url) }
    private val useCase = GetSubCategoryProductsUseCase(NetworkModule.provideRetrofit(RuntimeEnvironment.getApplication(), GetStagingBaseUrlUseCase()))

    @After
    fun stopBackend() = backend.stop()

    private fun titles(categoryId: String, brands: String? = null, promotion: String? = null, sortOrder: String? = null) = runBlocking {
        // Only store "S1", promotion, sortOrder, categoryId and brands vary; every other argument
        // is a fixed empty string, null or 0.
        firstPage(useCase(SubcategoryProductsParams("", "S1", "", "", null, promotion, sortOrder, 0, null, null, "", categoryId, brands, null)))
            .map { it.product.title }
    }

    @Test
    fun brandsPromotionsAndThePriceSortNarrowAndOrderTheProducts() {
        assertEquals(listOf("Almarai fresh milk 1 L", "Nadec full fat milk 2 L", "Almarai cheddar slices"), titles("C2"))
        // With "desc" the same three products come back in reverse order.
        assertEquals(listOf("Almarai cheddar slices", "Nadec full fat milk 2 L", "Almarai fresh milk 1 L"), titles("C2", sortOrder = "desc"))
        // "B1" keeps only the two Almarai products, in their usual order.
        assertEquals(listOf("Almarai fresh milk 1 L", "Almarai cheddar slices"), titles("C2", brands = "B1"))
        // The brands are given as a comma-separated list. B1 and B2 together with the "discount"
        // promotion leave only the Nadec milk.
        assertEquals(listOf("Nadec full fat milk 2 L"), titles("C2", brands = "B1,B2", promotion = "discount"))
    }
}
