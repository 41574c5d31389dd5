/*
 * Wraps the store's filter endpoints. Each repository call swaps its arguments into the API's
 * order: the store id goes in the path and the category id in the category_id query. It returns
 * the Retrofit Single untouched, so errors reach subscribers as Retrofit raised them.
 */
package db

import io.reactivex.Single
import javax.inject.Inject
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import sa.pellario.categories.presentation.FilterItem

/** A category's filter options in a store: the brands of its products and their types. */
interface FilterCategoriesApi {
    @GET("stores/{storeId}/filter-brands")
    fun getBrands(@Path("storeId") storeId: String, @Query("category_id") categoryId: String): Single<List<FilterItem>>

    @GET("stores/{storeId}/filter-types")
    fun getTypes(@Path("storeId") storeId: String, @Query("category_id") categoryId: String): Single<List<FilterItem>>
}

class FilterCategoriesRepository @Inject constructor(retrofit: Retrofit) {
    private val api = retrofit.create(FilterCategoriesApi::class.java)

    /**
     * Callers pass the category first, while the API takes the store first.
     */
    fun getBrands(categoryId: String, storeId: String): Single<List<FilterItem>> = api.getBrands(storeId, categoryId)

    fun getTypes(categoryId: String, storeId: String): Single<List<FilterItem>> = api.getTypes(storeId, categoryId)
}
