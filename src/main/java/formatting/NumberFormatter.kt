package formatting

import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Prices, quantities and percentages as shown to the user, always with Western digits. */
object NumberFormatter {
    private val plain = DecimalFormat("0.##", DecimalFormatSymbols(Locale.ENGLISH))

    fun format(value: Double): String = plain.format(value)

    /** To two decimals (17.604 is 17.6). */
    fun round(value: Float): Float = Math.round(value * 100) / 100f

    fun formatPrice(value: Float): String = String.format(Locale.ENGLISH, "%.2f", value)

    fun formatQuantity(value: Float): String = plain.format(value)

    fun formatPercentage(value: Int): String = "$value%"

    fun zeroPriceText(): String = AppController.instance.getString(R.string.free)
}
