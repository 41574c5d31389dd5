/*
 * Models the reply to sending an order: a success flag plus a nested Result whose fields Gson
 * fills from the matching JSON keys named in SerializedName. Setters are private, so outside code
 * only reads what deserialization stored. Result is Parcelable, but its parcel form carries just
 * one marker integer, so a Result sent through a Parcel comes back as a fresh instance with every
 * field at its default.
 */
package com.norlaria.nanamarket.checkout.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import payment.PaymentMethods

class SendOrderResponse {

    @SerializedName("result")
    var result: Result? = null
        private set

    /**
     * success stays false when the key is missing from the JSON.
     */
    @SerializedName("success")
    var success = false
        private set

    override fun toString(): String {
        return "Response{" +
                "result = '" + result + '\'' +
                ",success = '" + success + '\'' +
                "}"
    }

    class Result : Parcelable {

        @SerializedName("message")
        var message: String? = null
            private set

        @SerializedName("code")
        private var code = 0

        /**
         * The money fields default to 0.0 when their JSON keys are missing.
         */
        @SerializedName("extra_fees")
        var extraFees = 0.0
            private set

        @SerializedName("store_payment_method")
        var storePaymentMethod: PaymentMethods.StorePaymentMethod? = null
            private set

        @SerializedName("order_remained")
        var orderRemained = 0.0
            private set

        @SerializedName("total_price")
        var totalPrice = 0.0
            private set

        @SerializedName("delivery_fees")
        var deliveryFees = 0.0
            private set

        @SerializedName("counter_start_time")
        private var counterStartTime: Int = 0

        /**
         * isInstant is an Int, not a Boolean, so the JSON value is read as a number and is 0 when
         * absent.
         */
        @SerializedName("is_instant")
        var isInstant = 0
            private set

        @SerializedName("order_id")
        var orderId: String? = null
            private set

        @SerializedName("order_hash")
        private var orderHash: String? = null

        @SerializedName("payment_link")
        var paymentLink: String? = null
            private set

        @SerializedName("success_title")
        var successTitle: String? = null
            private set

        @SerializedName("success_description")
        var successDescription: String? = null
            private set

        @SerializedName("payment_in_x_minutes")
        private var paymentInXMinutes: String? = null

        @SerializedName("is_pre_paid_order")
        var isPrePaidOrder: Boolean = false
            private set

        /**
         * Only a subset of the fields is printed: message, code, the payment link, the titles and
         * the prepaid flag are left out.
         */
        override fun toString(): String {
            return "Result{" +
                    "extra_fees = '" + extraFees + '\'' +
                    ",store_payment_method = '" + storePaymentMethod + '\'' +
                    ",order_remained = '" + orderRemained + '\'' +
                    ",total_price = '" + totalPrice + '\'' +
                    ",delivery_fees = '" + deliveryFees + '\'' +
                    ",counter_start_time = '" + counterStartTime + '\'' +
                    ",is_instant = '" + isInstant + '\'' +
                    ",order_id = '" + orderId + '\'' +
                    ",order_hash = '" + orderHash + '\'' +
                    "}"
        }

        override fun describeContents(): Int {
            return 0
        }

        // Only a marker value is parcelled; the fields themselves are not written.
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Result> = object : Parcelable.Creator<Result> {
                override fun createFromParcel(parcelIn: Parcel): Result {
                    // Reading the marker int consumes what writeToParcel wrote, before a Result
                    // with default fields is returned.
                    parcelIn.readInt()
                    return Result()
                }

                // Returns an array of size null slots, as the Parcelable array contract allows.
                override fun newArray(size: Int) = arrayOfNulls<Result?>(size)
            }
        }
    }

}
