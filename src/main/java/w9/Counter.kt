/*
 * Holds a colour schema that Gson reads from snake_case keys and hands each colour out as a
 * SchemaColor. Each getter builds a new SchemaColor from the stored hex, or from a fixed default
 * when the schema leaves that key out: six fall back to primaryColor(), three to white and two to
 * #212121. mainColor goes through accentColor(), so it follows the same fallback.
 */
package w9

import com.google.gson.annotations.SerializedName

/** One colour of a schema, #RRGGBB or #AARRGGBB. */
class SchemaColor(private val hex: String) {
    fun hexValue() = hex
}

/**
 * The colour schema of the app and of the current store (a store's `color_scheme`); a colour the
 * schema leaves out keeps the app's default.
 */
class Counter {
    /**
     * Gson fills each field from the key in its annotation. A key that is absent or null leaves
     * the field null, and its getter then uses the default.
     */
    @SerializedName("background_color") private val background: String? = null
    @SerializedName("accent_color") private val accent: String? = null
    @SerializedName("dark_icon_color") private val darkIcon: String? = null
    @SerializedName("dark_navigation_text_color") private val darkNavigationText: String? = null
    @SerializedName("filled_button_color") private val filledButton: String? = null
    @SerializedName("filled_button_text_color") private val filledButtonText: String? = null
    @SerializedName("flat_button_icon_color") private val flatButtonIcon: String? = null
    @SerializedName("flat_button_text_color") private val flatButtonText: String? = null
    @SerializedName("outline_button_fill_color") private val outlineButtonFill: String? = null
    @SerializedName("outline_button_stroke_color") private val outlineButtonStroke: String? = null
    @SerializedName("outline_button_text_color") private val outlineButtonText: String? = null

    /**
     * This value is fixed and not taken from the schema. So a schema with accent_color but no
     * filled_button_color still gives filled buttons this value, not its accent.
     */
    fun primaryColor() = "#2E7D32"
    /** The colour progress and checks are drawn in. */
    val mainColor: String get() = accentColor().hexValue()
    fun backgroundColor() = SchemaColor(background ?: "#FFFFFF")
    fun accentColor() = SchemaColor(accent ?: primaryColor())
    fun darkIconColor() = SchemaColor(darkIcon ?: "#212121")
    fun darkNavigationTextColor() = SchemaColor(darkNavigationText ?: "#212121")
    fun filledButtonColor() = SchemaColor(filledButton ?: primaryColor())
    fun filledButtonTextColor() = SchemaColor(filledButtonText ?: "#FFFFFF")
    fun flatButtonIconColor() = SchemaColor(flatButtonIcon ?: primaryColor())
    fun flatButtonTextColor() = SchemaColor(flatButtonText ?: primaryColor())
    fun outlineButtonFillColor() = SchemaColor(outlineButtonFill ?: "#FFFFFF")
    fun outlineButtonStrokeColor() = SchemaColor(outlineButtonStroke ?: primaryColor())
    fun outlineButtonTextColor() = SchemaColor(outlineButtonText ?: primaryColor())
}
