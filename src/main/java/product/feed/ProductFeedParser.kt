/*
 * Finds @{...} placeholders in a story's JSON text and groups the product fields they name by
 * profile key. parseStory serializes the JSON once and walks every placeholder match. For each
 * match it makes sure a list exists for the key, then passes the inner text to parseField.
 * parseField tests the field regexes in a fixed order and returns a typed field or null. Any
 * exception during the scan discards partial results and yields an empty map.
 */
package product.feed

import com.fentavio.peltedor.data.managers.product.feed.ProductFieldType
import org.json.JSONObject

class ProductFeedParser {
    /**
     * Group 1 is the inner text up to the first closing brace and is passed to parseField; group 2
     * is the profile key right after p_ and is used as the map key.
     */
    private val placeholderRegex = Regex("@\\{(p_([:alnum:]+).+?)\\}")
    private val titleRegex = Regex("p_[:alnum:]+_title")
    private val imageRegex = Regex("p_[:alnum:]+_image_(\\d+)")
    private val ctaRegex = Regex("p_[:alnum:]+_cta")
    private val descRegex = Regex("p_[:alnum:]+_desc")
    private val priceRegex = Regex("p_[:alnum:]+_price")
    private val salesPriceRegex = Regex("p_[:alnum:]+_s_price")
    private val discountRegex = Regex("p_[:alnum:]+_discount")
    private val ctaTextRegex = Regex("p_[:alnum:]+_cta_text")
    private val productsRegex = Regex("p_[:alnum:]+_products")
    private val productGroupIdRegex = Regex("p_[:alnum:]+_pgid")
    private val productIdRegex = Regex("p_[:alnum:]+_pid")

    private fun parseField(field: String): ProductField? {
        return when {
            titleRegex.matches(field) -> ProductField(field = field, type = ProductFieldType.Title)
            imageRegex.matches(field) -> {
                // A digit run too long for Int makes toInt throw; parseStory catches that, so one
                // such image placeholder empties the whole result.
                val imageIndex = imageRegex.matchEntire(field)?.groupValues?.get(1)?.toInt() ?: return null
                ImageProductField(field = field, id = imageIndex)
            }
            ctaRegex.matches(field) -> ProductField(field = field, type = ProductFieldType.CTA)
            descRegex.matches(field) -> ProductField(field = field, type = ProductFieldType.Description)
            priceRegex.matches(field) -> ProductField(field = field, type = ProductFieldType.Price)
            salesPriceRegex.matches(field) -> ProductField(field = field, type = ProductFieldType.SalesPrice)
            discountRegex.matches(field) -> ProductField(field = field, type = ProductFieldType.Discount)
            ctaTextRegex.matches(field) -> ProductField(field = field, type = ProductFieldType.CTAText)
            // Products placeholders get fixed bounds of one to five products rather than values
            // read from the story.
            productsRegex.matches(field) -> ProductsField(field = field, minProductCount = 1, maxProductCount = 5)
            productIdRegex.matches(field) -> ProductField(field = field, type = ProductFieldType.ProductID)
            productGroupIdRegex.matches(field) -> ProductField(field = field, type = ProductFieldType.ProductGroupID)
            else -> null
        }
    }

    /**
     * examples:
     * @{p_default_pgid}
     * @{p_default_products}
     * @{p_default_desc}
     * @{p_default_image_1}
     * gives key "default" with its list of ProductField
     */
    fun parseStory(story: JSONObject): Map<String, List<ProductField>> {
        val result = mutableMapOf<String, MutableList<ProductField>>()

        try {
            val storyString = story.toString()
            val matches = placeholderRegex.findAll(storyString)
            for (match in matches) { // foreach *@{..}* matched in the story data:
                val profileKey = match.groupValues[2] // extract profileKey of every match
                // The key is registered before parsing, so a key whose placeholders are all
                // unrecognized still appears with an empty list; a repeated placeholder adds a
                // second entry.
                if (!result.containsKey(profileKey)) {
                    result[profileKey] = mutableListOf()
                }
                val field = parseField(match.groupValues[1]) // field in the *@{..}*
                if (field != null) {
                    result[profileKey]?.add(field)
                }
            }
        } catch (ex: Exception) {
            return emptyMap()
        }
        return result
    }
}
