package utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** An order's times (seconds since the epoch) as the order screens show them, in the app's language. */
object DateFormatter {
    fun format(seconds: Long, context: Context): String =
        SimpleDateFormat("d MMM yyyy, h:mm a", context.resources.configuration.locales[0]).format(Date(seconds * 1000))
}
