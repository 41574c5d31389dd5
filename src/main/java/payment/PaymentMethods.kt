package payment

import com.google.gson.annotations.SerializedName

/** The ways an order can be paid. */
class PaymentMethods {
    /** The store's payment method an order was placed with. */
    class StorePaymentMethod(
        @SerializedName("id") val id: String? = null,
        @SerializedName("title") val title: String? = null
    ) {
        override fun toString() = "StorePaymentMethod{id = '$id', title = '$title'}"
    }
}
