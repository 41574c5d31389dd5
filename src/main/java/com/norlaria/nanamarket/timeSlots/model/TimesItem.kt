/*
 * Models one delivery time slot that Gson fills from JSON and that can be passed between Android
 * components as a Parcelable. Its getters turn the raw fields into display text: a time range or
 * instant message, a localized day name, price strings, a two-line date and the hours left until
 * delivery. getFinalTimeSlotDescription is the main text entry point, and it delegates to
 * parseTimeAsText, which in turn calls getDayName. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order, or every later field is read with the wrong value.
 */
package com.norlaria.nanamarket.timeSlots.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import logging.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import formatting.NumberFormatter
import locale.LocaleProvider
import util.StringUtils
import utils.TokenValidator

@Keep
open class TimesItem() : Parcelable {
    /**
     * Stays null when the JSON omits the key; isFullyBooked reads it.
     */
    @SerializedName("time_slot_capacity")
    var timeSlotCapacity: TimeSlotCapacity? = null
    var selected: Boolean = false
    @SerializedName("indicator")
    var indicator: String? = null
    @SerializedName("date")
    var date: String? = null
    /**
     * Gson fills this field from either key, so both spellings sent by the server end up in one
     * place.
     */
    @SerializedName(value = "delivery_time_id", alternate = ["deliverytime_id"])
    var deliveryTimeId: String? = null
    @SerializedName("note")
    var note: String? = null
    @SerializedName("deliveryman_mobile")
    var deliveryManMobile: String? = null
    @SerializedName("deliveryman_name")
    var deliveryManName: String? = null
    /**
     * Defaults to 0 when missing, and this value is still passed to TokenValidator.toDate when the
     * range is formatted.
     */
    @SerializedName("end_time")
    var endTime: Long = 0
    @SerializedName("delivery_time")
    var deliveryTime: Long = 0
    @SerializedName("capacity")
    var capacity: String? = null
    @SerializedName("price_note")
    var priceNote: String? = null
    @SerializedName("start_time")
    var startTime: Long = 0
    @SerializedName("slot_minutes")
    var slotMinutes: Long = 0
    /**
     * A null price counts as 0.0 in getPrice.
     */
    @SerializedName("price")
    var price: Double? = null
    @SerializedName("original_delivery_price")
    var originalDeliveryPrice: Double? = null
    /**
     * Changes the outcome of getPrice, offerTime and isFullyBooked.
     */
    @SerializedName("is_valid")
    var valid: Boolean = false
    @SerializedName("name")
    var name: String? = null
    @SerializedName("delivery_day")
    var deliveryDay: String? = null
    /**
     * Only the value 1 makes getFinalTimeSlotDescription show instantMsg.
     */
    @SerializedName("is_instant")
    var instant = 0
    @SerializedName("instant_msg")
    var instantMsg: String? = null
    @SerializedName("full_description")
    var fullDescription: String? = null
    /**
     * This flag has no JSON key and is separate from instant, so only code and parcels set it.
     */
    var isInstantTimeSlot=false
    /**
     * Private fallback for deliveryDay, used by getDayName and getDeliveryDayName.
     */
    @SerializedName("day_name")
    private var dayName: String? = null


    /**
     * Both ends are formatted with an English locale so the text always holds "AM"/"PM", which the
     * Arabic branch then replaces; for example, "09:00 AM - 11:00 AM".
     */
    private fun parseTimeAsText(showDayName: Boolean): String {
        var timeAsText: String =
            SimpleDateFormat("hh:mm a", Locale("en")).format(
                TokenValidator.toDate(
                    startTime
                )
            ) +
                    " - " + SimpleDateFormat(
                "hh:mm a",
                Locale("en")
            ).format(TokenValidator.toDate(endTime))

        if (StringUtils.equals(LocaleProvider.currentLocale().language, "ar", true)) {
            timeAsText = StringUtils.replace(
                StringUtils.replace(timeAsText, "AM", "ص"),
                "PM",
                "م"
            )
        }


        // A non-empty name replaces the whole range even when showDayName is true; otherwise the
        // day is joined without a space, as in "Sunday,09:00 AM - 11:00 AM".
        if (!name.isNullOrEmpty()) {
            timeAsText = name ?: ""
        } else if (showDayName) {
            timeAsText = getDayName() + "," + timeAsText
        }

        return timeAsText
    }

    /**
     * Translates the day name to the current language
     *
     * @return delivery day
     */
    fun getDayName(): String? {
        var deliveryDay = ""
        // deliveryDay wins over dayName, and each is skipped when null or empty.
        if (!this.deliveryDay.isNullOrEmpty()) {
            deliveryDay = TokenValidator.translateDayName(
                this.deliveryDay!!,
                LocaleProvider.currentLocale().language
            )
        } else if (!this.dayName.isNullOrEmpty()) {
            deliveryDay = TokenValidator.translateDayName(
                this.dayName!!,
                LocaleProvider.currentLocale().language
            )
        } else {
            // This branch changes the field itself, so later getDeliveryDayName calls see ""
            // instead of null.
            this.deliveryDay = ""
        }

        // The check uses the untranslated deliveryDay field, not the local result, so a day taken
        // from dayName never gets the first or second label here.
        if (StringUtils.equals(
                TokenValidator.firstDayName(),
                this.deliveryDay,
                true
            )
        ) {
            deliveryDay =
                TokenValidator.firstDayLabel()
        } else if (StringUtils.equals(
                TokenValidator.secondDayName(),
                this.deliveryDay,
                true
            )
        ) {
            deliveryDay =
                TokenValidator.secondDayLabel()
        }
        // Logs the resolved name on every call.
        Logger.log("DayName_$deliveryDay")
        return deliveryDay
    }


    fun getFinalTimeSlotDescription(customDayName: String, dayName: String, showDayName: Boolean): String {
        // When instant is 1 and instantMsg is null, the result is "" and does not fall through to
        // the other branches.
        return if (instant == 1) {
            instantMsg ?: ""
        } else if (!fullDescription.isNullOrEmpty()) {
            fullDescription ?: ""
        } else {
            parseTimeAsText(showDayName)
        }
    }


    /**
     * Gives the weekday in the current language, then a line break and day/month, as in "Monday \n
     * 5/3"; it stays "" if the ParseException branch is taken.
     */
    val formattedDate: String
        get() {
            val myDate: Date? = TokenValidator.dateOf(deliveryTime)
            var newDate = ""
            try {
                val strCurrentLanguage = LocaleProvider.currentLocale().language
                newDate = SimpleDateFormat(
                    "EEEE \n d/M",
                    Locale(strCurrentLanguage.lowercase())
                ).format(
                    myDate
                )
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return newDate
        }

    /**
     * Prices print as raw Double text, as in "SAR 15.0". A zero price on a valid slot gives
     * zero-price text even when an original price exists; an invalid slot falls back to
     * originalDeliveryPrice.
     */
    fun getPrice(currencyType: String): String {
        return if ((price ?: 0.0) > 0) {
            "$currencyType $price"
        } else if (valid) {
            NumberFormatter.zeroPriceText()
        } else if (originalDeliveryPrice != null && originalDeliveryPrice!! > 0) {
            "$currencyType $originalDeliveryPrice"
        } else {
            NumberFormatter.zeroPriceText()
        }
    }

    val offerTime: Boolean
        get() {
            // Only a valid slot with a positive original price counts as an offer.
            return originalDeliveryPrice != null && originalDeliveryPrice!! > 0 && valid
        }

    /**
     * Unlike getPrice, this formats the amount through NumberFormatter.
     */
    fun getOriginalPrice(currencyType: String): String {
        return if (originalDeliveryPrice != null && originalDeliveryPrice!! > 0) {
            "$currencyType ${NumberFormatter.format(originalDeliveryPrice ?: 0.0)}"
        } else NumberFormatter.zeroPriceText()
    }

    val remainTimeInHours: Long
        get() {
            val nowTime = Calendar.getInstance()
            val deleveryTime = Calendar.getInstance()
            deleveryTime.time = TokenValidator.toDate(deliveryTime)
            var diff: Long = 0
            if (deleveryTime.time != null) {
                // A past delivery time gives a negative difference; the difference stays 0 when no
                // date is set.
                diff = deleveryTime.time.time - nowTime.time.time
            }
            // TimeUnit.convert truncates toward zero, so 90 minutes gives 1 and -90 minutes gives
            // -1.
            return TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS)
        }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        // Nullable values go through readValue/writeValue so null survives the round trip;
        // booleans travel as one byte each.
        timeSlotCapacity = parcel.readValue(TimeSlotCapacity::class.java.classLoader) as? TimeSlotCapacity
        selected = parcel.readByte() != 0.toByte()
        indicator = parcel.readString()
        date = parcel.readString()
        deliveryTimeId = parcel.readString()
        note = parcel.readString()
        deliveryManMobile = parcel.readString()
        deliveryManName = parcel.readString()
        endTime = parcel.readLong()
        deliveryTime = parcel.readLong()
        capacity = parcel.readString()
        priceNote = parcel.readString()
        startTime = parcel.readLong()
        slotMinutes = parcel.readLong()
        price = parcel.readValue(Double::class.java.classLoader) as? Double
        originalDeliveryPrice = parcel.readValue(Double::class.java.classLoader) as? Double
        valid = parcel.readByte() != 0.toByte()
        name = parcel.readString()
        deliveryDay = parcel.readString()
        instant = parcel.readInt()
        instantMsg = parcel.readString()
        fullDescription = parcel.readString()
        isInstantTimeSlot = parcel.readByte() != 0.toByte()
        dayName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(timeSlotCapacity)
        parcel.writeByte(if (selected) 1 else 0)
        parcel.writeString(indicator)
        parcel.writeString(date)
        parcel.writeString(deliveryTimeId)
        parcel.writeString(note)
        parcel.writeString(deliveryManMobile)
        parcel.writeString(deliveryManName)
        parcel.writeLong(endTime)
        parcel.writeLong(deliveryTime)
        parcel.writeString(capacity)
        parcel.writeString(priceNote)
        parcel.writeLong(startTime)
        parcel.writeLong(slotMinutes)
        parcel.writeValue(price)
        parcel.writeValue(originalDeliveryPrice)
        parcel.writeByte(if (valid) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(deliveryDay)
        parcel.writeInt(instant)
        parcel.writeString(instantMsg)
        parcel.writeString(fullDescription)
        parcel.writeByte(if (isInstantTimeSlot) 1 else 0)
        parcel.writeString(dayName)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks for a static field named CREATOR to rebuild TimesItem instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<TimesItem> {
        override fun createFromParcel(parcel: Parcel): TimesItem {
            return TimesItem(parcel)
        }

        override fun newArray(size: Int): Array<TimesItem?> {
            return arrayOfNulls(size)
        }
    }

    fun getDeliveryDayName(): String {
        // Returns the raw, untranslated name. An empty deliveryDay is still returned, because ?:
        // only skips null, while getDayName also skips empty values.
        return deliveryDay ?: dayName ?: ""
    }

    fun isFullyBooked(): Boolean {
        // A FULL slot that is still valid does not count as fully booked.
        return timeSlotCapacity == TimeSlotCapacity.FULL && !valid
    }

    fun showNote(): Boolean {
        // Hides the note on fully booked slots even when a note is present.
        return !note.isNullOrEmpty() && !isFullyBooked()
    }

}
