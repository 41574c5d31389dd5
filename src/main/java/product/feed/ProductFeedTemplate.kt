/*
 * Holds a story's JSON alongside a mutable list of its placeholder product fields.
 */
package product.feed

import org.json.JSONObject

data class ProductFeedTemplate(
    val placeholders: MutableList<ProductField>,
    var storyJSON: JSONObject
)
