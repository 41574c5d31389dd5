package totals

import com.google.gson.annotations.SerializedName

/** A line of an order's totals: its title and the amount as shown. */
class TotalItem {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("value")
    var value: String? = null
}
