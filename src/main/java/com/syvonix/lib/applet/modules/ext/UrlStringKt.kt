/*
 * Helpers for applet string handling: classifying URLs, splitting page paths from their query
 * strings, normalizing page names with or without the .html suffix, parsing simple queries,
 * putting the configured applet name into messages, and decoding JSON with the shared Gson
 * instance. Many helpers accept null and return an empty string, null or false instead of failing.
 * The functions are independent of one another, except that resolveAppletUrl falls back to
 * nullToEmpty.
 */
package com.syvonix.lib.applet.modules.ext

import android.text.TextUtils
import android.util.Patterns
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.modules.common.getGSon
import com.syvonix.lib.applet.modules.log.FLog
import com.google.gson.JsonSyntaxException
import java.net.URL

/**
 * Only the text after the last dot is kept, so "a.tar.gz" gives "gz" and a name with no dot gives
 * "".
 */
internal inline val String.fileExtension
    get() = this.substringAfterLast(".", "")

/**
 * A path ending in "/" yields null, and a string without any slash is returned whole.
 */
internal inline val String.fileName
    get() = substringAfterLast("/").takeIf { it.isNotBlank() }

internal inline val String?.isEncodedHttpUrl: Boolean
    get() = this != null && (this.startsWith("https%3A%2F%2F", true) || this.startsWith("http%3A%2F%2F", true))

internal inline val String?.isWebSocketUrl: Boolean
    get() = this != null && (startsWith("ws:") || startsWith("wss:"))

internal inline val String?.isValidUrl: Boolean
    get() {
        if (this == null) return false
        // Both checks must pass: for example "example.com" matches the WEB_URL pattern, but the
        // URL constructor rejects it for lacking a protocol, so the result is false.
        if (!Patterns.WEB_URL.matcher(this).matches()) return false
        return try {
            URL(this)
            true
        } catch (e: Exception) {
            false
        }
    }

internal inline val CharSequence?.isFinFileUrl: Boolean
    get() = this != null && this.startsWith("finfile://")

/**
 * The query is cut before the suffix is removed, so "pages/a.html?x=1" becomes "pages/a".
 */
internal inline val String?.pageName: String
    get() = this?.takeIf { it.isNotBlank() }
        ?.substringBefore("?")
        ?.removeSuffix(".html")
        ?.takeIf { it.isNotBlank() } ?: ""

internal inline val String?.pureName: String
    get() {
        if (this == null || this.isBlank()) return ""
        var pureName: String = this
        // The suffix tests run on the whole input, query included, and when more than one matches,
        // the last matching branch decides the result.
        if (this.endsWith(".html")) {
            pureName = this.substringBefore("?").removeSuffix(".html")
        }
        if (this.endsWith(".webview.js")) {
            pureName = this.substringBefore("?").removeSuffix(".webview.js")
        }
        if (this.endsWith(".appservice.js")) {
            pureName = this.substringBefore("?").removeSuffix(".appservice.js")
        }
        return pureName.takeIf { it.isNotBlank() } ?: ""
    }

/**
 * The query is dropped and .html is added only when it is missing, so "pages/a?x=1" becomes
 * "pages/a.html".
 */
internal inline val String?.htmlSuffix: String
    get() = this?.takeIf { it.isNotBlank() }
        ?.substringBefore("?")
        ?.takeIf { it.isNotBlank() }
        ?.let {
            if (it.endsWith(".html")) it else "$it.html"
        } ?: ""

/**
 * Pairs without exactly one "=" are dropped, so "a=1&b&c=2=3" gives {a=1}. For duplicate keys,
 * toMap keeps the last value. Values are not URL-decoded.
 */
internal fun String.parseQuery(): Map<String, String> =
    split("&").mapNotNull {
        val parts = it.split("=")
        if (parts.size == 2) parts[0] to parts[1] else null
    }.toMap()

/**
 * Replaces the literal "小程序" and "mini-app" with the configured applet text, but keeps any
 * occurrence of prodAppletName intact. Example with applet text "Widget" and prodAppletName
 * "mini-app X": "mini-app X is a mini-app" becomes "!@# is a mini-app", then "!@# is a Widget",
 * then "mini-app X is a Widget".
 */
internal inline fun String?.resolveAppletUrl(prodAppletName: String? = null): String {
    if (this == null) {
        return ""
    }
    // Inside the applet process the config comes from FinAppEnv, elsewhere from FinAppClient,
    // where it may be null.
    val appletName = if (FinAppEnv.isAppletProcess()) {
        FinAppEnv.finAppConfig.appletText
    } else {
        FinAppClient.finAppConfig?.appletText
    }
    return if ((this.contains("小程序") || this.contains("mini-app")) && !appletName.isNullOrBlank()) {
        var msg: String = this
        // Protect prodAppletName from the replacement below with a placeholder
        if (!prodAppletName.isNullOrEmpty()) {
            msg = msg.replace(prodAppletName, "!@#")
        }
        msg = msg.replace("小程序", appletName).replace("mini-app", appletName)
        if (!prodAppletName.isNullOrEmpty()) {
            msg = msg.replace("!@#", prodAppletName)
        }
        msg
    } else {
        this.nullToEmpty()
    }
}

/**
 * An empty sequence counts as not digits-only.
 */
internal fun CharSequence.isDigitsOnly() = !isEmpty() && all { Character.isDigit(it) }

internal inline fun <T> String?.decodeJson(classOfT: Class<T>): T? {
    if (this == null) {
        return null
    }
    var value: T? = null
    // Parsing is attempted only for non-blank text that passes the brace checks. Only
    // JsonSyntaxException is caught and logged, and the result then stays null.
    if (isNotBlank() && !startsWith("{").isNotTrue && !endsWith("}").isNotTrue) {
        try {
            value = getGSon().fromJson(this, classOfT)
        } catch (e: JsonSyntaxException) {
            FLog.e("JSON", "json2Object error: $e")
        }
    }
    return value
}

/**
 * A length of zero or less returns the string unchanged rather than empty.
 */
internal inline fun String?.truncate(length: Int): String? {
    return if (this != null && length > 0) {
        substring(0, this.length.coerceAtMost(length))
    } else {
        this
    }
}

fun String.deleteAllWhiteSpaces(): String {
    return this.replace("\\s".toRegex(), "")
}

/**
 * Every ".html" is removed, not only a trailing one.
 */
internal inline fun String?.removeHtmlSuffix(): String {
    return this?.takeIf { it.isNotBlank() }?.replace(".html", "") ?: ""
}

internal inline fun String?.getPathWithoutQuery(): String {
    return this?.takeIf { it.isNotBlank() }?.substringBefore("?") ?: ""
}

internal inline fun String?.getQueryString(): String {
    if (this == null || this.isBlank()) {
        return ""
    }
    val queryIndex = this.indexOf("?")
    // A string with no "?" or ending in "?" has no query: "p?" gives "" and "p?x=1" gives "x=1".
    return if (queryIndex == -1 || queryIndex == this.length - 1) {
        ""
    } else {
        this.substring(queryIndex + 1, this.length)
    }
}

internal fun String?.ifNullOrEmpty(defaultValue: String): String {
    return if (this.isNullOrEmpty()) defaultValue else this
}

/**
 * The provider receives the original value, which is null or "", so it can tell the two apart.
 */
internal fun String?.ifNullOrEmptyGet(defaultValueProvider: (String?) -> String): String {
    return if (this.isNullOrEmpty()) defaultValueProvider(this) else this
}

/**
 * Unlike resolveAppletUrl, a blank but non-null appletName is still substituted.
 */
internal fun String.replaceApplet(appletName: String?): String {
    return appletName?.let { this.replace("小程序", it).replace("mini-app", it) } ?: this
}

internal fun CharSequence?.notNullOrEmpty(): Boolean {
    return this != null && !TextUtils.isEmpty(this)
}

internal fun String?.nullToEmpty(): String {
    return this ?: ""
}
