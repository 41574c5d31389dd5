package formatting

import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import java.util.Locale

object NumberFormatter {
    /** Two decimals at most, without trailing zeros: 10.0 gives "10", 12.5 gives "12.5". */
    fun format(value: Double): String =
        String.format(Locale.ENGLISH, "%.2f", value).trimEnd('0').trimEnd('.')

    /** What a price of zero reads as. */
    fun zeroPriceText(): String = AppController.instance.getString(R.string.free)
}
