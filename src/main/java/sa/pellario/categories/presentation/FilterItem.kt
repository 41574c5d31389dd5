package sa.pellario.categories.presentation

import com.google.gson.annotations.SerializedName

/** A filter option of a category: a brand or a product type. */
data class FilterItem(@SerializedName("id") val id: String?, @SerializedName("name") val name: String?)

/** The screens a filter is opened from, as the filter events name them. */
enum class AppScreen(val screen: String) { CATEGORY("category") }
