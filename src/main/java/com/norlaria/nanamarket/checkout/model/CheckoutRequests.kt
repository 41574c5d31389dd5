package com.norlaria.nanamarket.checkout.model

import com.google.gson.annotations.SerializedName

/** The order being checked out: the draft the pre-order prices and the order sends. */
open class SendOrderRequest {
    @SerializedName("store_id") var storeId: String? = null
    @SerializedName("address_id") var addressId: String? = null
    @SerializedName("delivery_time_id") var deliveryTimeId: String? = null
    var notes: String? = null
    @SerializedName("coupon") var couponString: String? = null
    @SerializedName("coupon_value") var couponValue: Double? = null
    @SerializedName("replacement_type") var replacementType: Int = 0
    @SerializedName("use_points") var usePoints: Int = 0
    var latitude: Double? = null
    var longitude: Double? = null
    var products: List<OrderProduct>? = null
    @SerializedName("payment_token") var paymentToken: String? = null
    @SerializedName("payment_method") var paymentMethod: String? = null
    var branch: String? = null
    @SerializedName("is_instant") var isInstant: Int = 0
    var price: Double? = null
}

/** A cart line as the order sends it. */
class OrderProduct(
    @SerializedName("product_id") val productId: String,
    val quantity: Double,
    @SerializedName("no_offer") val forceNoOffer: Boolean = false
)

/** The pre-order: the draft and when the store should deliver it. */
class PreOrderRequest {
    var request: SendOrderRequest? = null
    @SerializedName("delivery_time") var deliveryTime: String? = null
}

/** The order placed: the draft with the device's advertising id and the delivery time. */
class AddOrderRequest : SendOrderRequest() {
    @SerializedName("advertising_id") var advertisingId: String? = null
    @SerializedName("store_branch") var storeBranch: String? = null
    @SerializedName("delivery_time") var deliveryTime: String? = null
}

/** An order placed but waiting for its payment. */
class PendingOrder(@SerializedName("order_id") val orderId: String)

class CartStatusResponse {
    @SerializedName("order_id") var orderId: String? = null
    var status: CartStatus? = null
    var message: String? = null
}

class CouponResponse {
    var data: Data? = null

    class Data {
        var state: String? = null
        var coupon: Coupon? = null
        @SerializedName("dialog_title") var dialogTitle: String? = null
        @SerializedName("dialog_body") var dialogBody: String? = null
    }

    class Coupon {
        @SerializedName("min_value") var minValue: Double? = null
        @SerializedName("coupon_value") var couponValue: String? = null
        var description: String? = null
        @SerializedName("coupon_name") var couponName: String? = null
        @SerializedName("coupon_code") var couponCode: String? = null
    }
}

class DialogData(val title: String, val body: String)

/** A line of the checkout's summary: a label and its amount. */
class SummaryItem(val label: String? = null, val value: String? = null)

class StoreItemsResponse {
    var items: List<com.norlaria.nanamarket.product.model.Product>? = null
}
