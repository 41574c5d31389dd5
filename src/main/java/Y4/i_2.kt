package Y4

import org.json.JSONArray
import org.json.JSONObject

/** JSON to the plain maps and lists that a method channel carries. */
object i_2 {
    @JvmStatic
    fun b(json: JSONObject): Map<String, Any?> = json.keys().asSequence().associateWith { value(json.get(it)) }

    private fun value(value: Any?): Any? = when (value) {
        is JSONObject -> b(value)
        is JSONArray -> (0 until value.length()).map { value(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
