package utils

import com.auth0.android.jwt.JWT
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import locale.LocaleProvider

object TokenValidator {
    /** The saved user token is a JWT that has not expired. */
    fun isTokenValid(): Boolean = runCatching {
        !JWT(LocaleProvider.getUserModel().userToken).isExpired(0)
    }.getOrDefault(false)

    /** A server time, in seconds since the epoch. */
    fun toDate(seconds: Long): Date = Date(TimeUnit.SECONDS.toMillis(seconds))

    /** An English day name ("Monday") in the given language; a name that is no day stays as it is. */
    fun translateDayName(day: String, language: String): String = runCatching {
        DayOfWeek.valueOf(day.trim().uppercase(Locale.ENGLISH)).getDisplayName(TextStyle.FULL, Locale(language))
    }.getOrDefault(day)

    fun firstDayName(): String = dayName(0)

    fun secondDayName(): String = dayName(1)

    fun firstDayLabel(): String = AppController.instance.getString(R.string.today)

    fun secondDayLabel(): String = AppController.instance.getString(R.string.tomorrow)

    private fun dayName(daysFromToday: Long): String =
        LocalDate.now().plusDays(daysFromToday).dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
}
