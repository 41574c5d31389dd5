package com.norlaria.nanamarket.lists.data

import com.google.gson.annotations.SerializedName
import retrofit2.http.Body
import retrofit2.http.POST

/** The user's carts priced by the backend. */
interface CartsApi {
    @POST("lists/carts")
    suspend fun getCarts(@Body request: CartsRequest): CartsResponse
}

class CartsRequest(val carts: List<Cart>) {
    class Cart(@SerializedName("store_id") val storeId: String, val items: List<Item>)
    class Item(@SerializedName("product_id") val productId: String, val quantity: Double)
}

class CartsResponse(val carts: List<Cart> = emptyList()) {
    class Cart(
        @SerializedName("store_id") val storeId: String = "",
        @SerializedName("store_name") val storeName: String? = null,
        val currency: String? = null,
        val items: List<Item> = emptyList(),
        val total: Double = 0.0
    )

    class Item(
        @SerializedName("product_id") val productId: String = "",
        val title: String? = null,
        val quantity: Double = 0.0,
        val step: Double = 1.0,
        val price: Double = 0.0,
        val total: Double = 0.0
    )
}
