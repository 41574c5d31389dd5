package localization

import android.content.Context

/** The widget's texts in the app's language, overridden by what the app sets. */
class LocalizationManager(private val context: Context, private val overrides: Map<Int, String> = emptyMap()) {
    fun getText(resId: Int): String = overrides[resId] ?: context.getString(resId)
}
