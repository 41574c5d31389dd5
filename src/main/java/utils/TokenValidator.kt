package utils

import android.content.Context
import android.text.format.DateFormat
import com.auth0.android.jwt.JWT
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import locale.LocaleProvider

object TokenValidator {
    /** The saved user token is a JWT that has not expired. */
    fun isTokenValid(): Boolean = isValid(LocaleProvider.getUserModel().userToken)

    // The delivery times the server sends are Unix times in seconds.
    fun toDate(seconds: Long): Date = Date(seconds * 1000)

    fun dateOf(seconds: Long): Date = toDate(seconds)

    /** An English day name ("Monday") in the given language. */
    fun translateDayName(dayName: String, language: String): String {
        val english = SimpleDateFormat("EEEE", Locale.ENGLISH)
        val date = runCatching { english.parse(dayName) }.getOrNull() ?: return dayName
        return SimpleDateFormat("EEEE", Locale(language)).format(date)
    }

    private fun dayName(daysFromToday: Int): String {
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, daysFromToday) }
        return SimpleDateFormat("EEEE", Locale.ENGLISH).format(day.time)
    }

    fun firstDayName(): String = dayName(0)

    fun secondDayName(): String = dayName(1)

    fun firstDayLabel(): String = AppController.instance.getString(R.string.today)

    fun secondDayLabel(): String = AppController.instance.getString(R.string.tomorrow)

    /** A JWT (the user's token, the chat's Firebase token) that has not expired. */
    fun isValid(token: String): Boolean = runCatching { !JWT(token).isExpired(0) }.getOrDefault(false)

    /** A message's time (milliseconds) as the device shows dates and times. */
    @JvmStatic
    fun formatDate(millis: Long, context: Context): String {
        val date = Date(millis)
        return DateFormat.getMediumDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date)
    }
}
