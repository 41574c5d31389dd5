/*
 * Declares the Retrofit endpoints for loading a product's details, looking a product up by barcode
 * and reporting a product. Both look-ups return ProductDetailsResponse, whose product and lists
 * are all nullable with null defaults, so a field the backend leaves out reads as null.
 */
package com.norlaria.nanamarket.product

import com.norlaria.nanamarket.product.model.Product
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The product details screen's and the barcode scanner's calls. */
interface ProductApi {
    @GET("products/details")
    suspend fun getProductDetails(@Query("product_id") productId: String, @Query("store_id") storeId: String?): ProductDetailsResponse

    @GET("products/barcode")
    suspend fun getProductByBarcode(
        @Query("barcode") barcode: String,
        @Query("store_id") storeId: String,
        @Query("allow_replacement") allowReplacement: Int,
        @Query("branch_id") branchId: String?,
        @Query("market_segment") marketSegment: String?
    ): ProductDetailsResponse

    @POST("products/report")
    suspend fun reportProduct(@Body report: Map<String, String?>): ReportResponse
}

class ReportResponse(val message: String? = null)

class ProductDetailsResponse(
    val product: Product? = null,
    val related: ArrayList<Product>? = null,
    val alternatives: ArrayList<Product>? = null,
    val offers: ArrayList<Product>? = null,
    val sizes: ArrayList<Product>? = null,
    val variations: ArrayList<Product>? = null,
    val bundles: ArrayList<Product>? = null
)
