// Stand-in for the app's backend (the REST API under /api/ that r9.AuthApi, xk.CountriesApi,
// db.AddressApi and sa.pellario.home.data.HomeApi call): sign-in with activation codes and device
// links, the user's profile and navigation, the system config, the supported countries, addresses
// and places, and the home screen's banners, stores by business sector, active order and first time
// slots; an order's details, its store's delivery times and changing its time slot
// (ITimeSlotsRemoteDataSource, OrdersApi). It answers from the seed data in backend/seed.json, kept in memory and changed by the calls, on 127.0.0.1.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.TextStyle
import java.util.Base64
import java.util.Locale
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class Backend(seed: JsonObject = loadSeed()) {

    private class Refusal(val status: Int, message: String) : Exception(message)

    private val gson = GsonBuilder().serializeNulls().create()
    private val random = SecureRandom()
    private val key = SecretKeySpec(ByteArray(32).also(random::nextBytes), "HmacSHA256")
    private val countries = seed.getAsJsonArray("countries")
    private val config = seed.getAsJsonObject("system_config")
    private val radiusKm = seed.get("delivery_radius_km").asDouble
    private val placesReachKm = seed.get("places_reach_km").asDouble
    private val users = seed.getAsJsonArray("users").map { it.asJsonObject }.toMutableList()
    private val addresses = seed.getAsJsonArray("addresses").map { it.asJsonObject }.toMutableList()
    private val places = seed.getAsJsonArray("places").map { it.asJsonObject }
    private val sectors = seed.getAsJsonArray("business_sectors").map { it.asJsonObject }
    private val stores = seed.getAsJsonArray("stores").map { it.asJsonObject }
    private val banners = seed.getAsJsonArray("banners").map { it.asJsonObject }
    private val levels = seed.getAsJsonArray("order_levels").map { it.asJsonObject }
    private val orders = seed.getAsJsonArray("orders").map { it.asJsonObject }
    private val catalogue = seed.getAsJsonArray("categories").map { it.asJsonObject }
    private val brands = seed.getAsJsonArray("brands").map { it.asJsonObject }
    private val products = seed.getAsJsonArray("products").map { it.asJsonObject }
    private val devices = mutableListOf<JsonObject>()
    private var nextAddress = addresses.size + 1
    private var server: HttpServer? = null

    /** The base URL to give the app: the value of the staging base URL preference. */
    val url: String
        get() = "http://127.0.0.1:${server!!.address.port}/api/"

    /** Listens on the given port, or on a free one; a restarted stand-in keeps its data. */
    fun start(port: Int = 0): Backend {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/api/", ::handle)
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The code the latest login of this mobile number was sent (by SMS, were this the real one). */
    @Synchronized
    fun activationCode(mobile: String): String? = devices.lastOrNull { it.str("mobile") == mobile }?.str("activation_code")

    /** Signs the mobile in from a device as the app does (login, then the code sent): its access and refresh tokens and device id. */
    @Synchronized
    fun signIn(mobile: String, androidId: String): JsonObject {
        val login = login(obj("mobile" to mobile, "android_id" to androidId)).asJsonObject
        if (login.has("access_token")) return login
        return token(obj("grant_type" to "activation_code", "device_id" to login.str("device_id"), "mobile" to mobile,
            "activation_code" to activationCode(mobile))).asJsonObject
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val (status, answer) = try {
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val auth = exchange.requestHeaders.getFirst("Authorization")
            200 to route(exchange.requestMethod, exchange.requestURI.path.removePrefix("/api/"), query, body, auth)
        } catch (e: Refusal) {
            e.status to obj("message" to e.message)
        } catch (e: Exception) {
            500 to obj("message" to e.toString())
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, query: Map<String, String>, body: JsonObject, auth: String?): JsonElement =
        when ("$method $path") {
            "POST auth/login" -> login(body)
            "POST auth/token" -> token(body)
            "POST auth/device/verification" -> device(body).run { addProperty("link_sent", true); obj("status" to "link_sent") }
            "POST auth/device/link" -> openLink(device(body))
            // A device still waiting for its activation code asks without a token: no profile, no navigation yet.
            "GET user/profile" -> if (auth == null) obj() else user(auth).let { obj("name" to it.str("name"), "email" to it.str("email"), "image" to it.str("image")) }
            "GET user/navigate" -> if (auth == null) obj() else navigate(user(auth))
            "GET system/config" -> obj("config" to config)
            // The chat database's sign-in token; the chat marks messages seen in the database itself.
            "GET chat/firebase-token" -> obj("token" to jwt(owner(auth)))
            "POST chat/seen" -> obj()
            "GET countries" -> obj("result" to obj("countries" to countries))
            "GET addresses" -> JsonArray().apply { addressesOf(owner(auth)).forEach(::add) }
            "POST addresses" -> saveAddress(owner(auth), body)
            "POST addresses/validate" -> body.getAsJsonObject("address").let { obj("is_supported" to isSupported(it), "address" to it) }
            "POST addresses/stores" -> body.getAsJsonObject("address").let { obj("should_save" to isSupported(it), "address" to it) }
            "GET locations/reverse" -> reverseGeocode(query.getValue("latitude").toDouble(), query.getValue("longitude").toDouble())
            "GET places/autocomplete" -> JsonArray().apply {
                places.filter { it.str("name")!!.contains(query["query"].orEmpty(), ignoreCase = true) }
                    .forEach { add(obj("district" to it.str("district"), "description" to "${it.str("name")}, ${it.str("city")}")) }
            }
            "GET places/details" -> (places.firstOrNull { it.str("district") == query["district"] } ?: throw Refusal(404, "No such place"))
                .let { obj("name" to it.str("name"), "latitude" to it.get("latitude"), "longitude" to it.get("longitude")) }
            "GET home" -> home(query.getValue("latitude").toDouble(), query.getValue("longitude").toDouble())
            "GET orders/active" -> obj("order" to activeOrder(owner(auth)))
            "POST get_next_times" -> nextTimes(owner(auth), body)
            "POST change_order_timeslot" -> changeTimeSlot(owner(auth), body)
            // Store page: a store's sections, the user's favourites, buy-again products and unpaid order there; a store link's store
            "GET deeplinks/store" -> obj("store" to stores.firstOrNull { it.str("store_id") == query["store_id"] })
            "GET deeplinks/retailer" -> obj("store" to stores.firstOrNull { it.str("retailer_id") == query["retailer_id"] })
            "GET ${STORE_PAGE.find(path)?.value}" -> STORE_PAGE.find(path)!!.groupValues.let { storeSection(it[1], it[2], query, auth) }
            // search: a store's search screen data, its popular terms and the products a query finds
            "GET search/required-data" -> obj("store" to searchStore(storeOf(query["store_id"])))
            "GET search/popular-terms" -> obj("terms" to popularTerms(storeOf(query["store_id"])))
            "GET search/products" -> searchProducts(storeOf(query["store_id"]), query)
            // product lists: a category's offers in a store, page by page
            "GET ${CATEGORY_OFFERS.find(path)?.value}" -> productsPage(categoryOffers(CATEGORY_OFFERS.find(path)!!.groupValues[1], query["category_id"]), query)
            // brands: a brand's products in a store, page by page
            "GET ${BRAND_PRODUCTS.find(path)?.value}" -> productsPage(products.filter {
                it.str("brand_id") == BRAND_PRODUCTS.find(path)!!.groupValues[1] && it.str("store_id") == query["store_id"]
            }, query)
            else -> if (method == "DELETE" && path.startsWith("addresses/")) deleteAddress(owner(auth), path.substringAfter("addresses/"))
            else if (method == "GET" && TIME_SLOT.matches(path)) firstTimeSlot(
                TIME_SLOT.find(path)!!.groupValues[1], query.getValue("latitude").toDouble(), query.getValue("longitude").toDouble()
            )
            else if (method == "GET" && ORDER.matches(path)) orderDetails(orderOf(owner(auth), ORDER.find(path)!!.groupValues[1]))
            else throw Refusal(404, "No such endpoint: $method $path")
        }

    /** A known device that was verified gets its tokens at once; any other is sent a new activation code. */
    private fun login(body: JsonObject): JsonElement {
        val mobile = body.str("mobile")?.takeIf { it.isNotBlank() } ?: throw Refusal(400, "Enter your mobile number")
        val device = devices.firstOrNull { it.str("mobile") == mobile && it.str("android_id") == body.str("android_id") }
            ?: JsonObject().also {
                it.addProperty("device_id", UUID.randomUUID().toString())
                it.addProperty("mobile", mobile)
                it.addProperty("android_id", body.str("android_id"))
                devices.add(it)
            }
        if (device.get("verified")?.asBoolean == true) return tokens(device)
        device.addProperty("activation_code", "%04d".format(random.nextInt(10000)))
        return obj("device_id" to device.str("device_id"))
    }

    private fun token(body: JsonObject): JsonElement {
        val device = device(body)
        val (field, message) = when (body.str("grant_type")) {
            "activation_code" -> "activation_code" to "The activation code is wrong"
            "refresh_token" -> "refresh_token" to "Your session has ended, sign in again"
            else -> throw Refusal(400, "Unknown grant type")
        }
        // A wrong code is refused as a request the user can put right; a lost refresh token ends the session.
        if (device.str(field) == null || device.str(field) != body.str(field)) throw Refusal(if (field == "activation_code") 422 else 401, message)
        device.remove("activation_code")
        device.addProperty("verified", true)
        return tokens(device)
    }

    private fun openLink(device: JsonObject): JsonElement {
        if (device.remove("link_sent") == null) throw Refusal(400, "No verification link was sent to this device")
        device.addProperty("verified", true)
        return obj("status" to "verified")
    }

    private fun tokens(device: JsonObject): JsonElement {
        val mobile = device.str("mobile")!!
        // A new user's country is the one whose phone prefix the number carries.
        val country = countries.map { it.asJsonObject }.let { all ->
            all.firstOrNull { mobile.startsWith(it.str("phone_prefix")!!) } ?: all.first { it.get("is_default").asInt == 1 }
        }
        val user = users.firstOrNull { it.str("mobile") == mobile } ?: obj(
            "id" to (1001 + users.size).toString(), "mobile" to mobile, "country_code" to country.str("country_code")
        ).also { users.add(it) }
        val refreshToken = UUID.randomUUID().toString()
        device.addProperty("refresh_token", refreshToken)
        return obj("access_token" to jwt(user.str("id")!!), "refresh_token" to refreshToken, "device_id" to device.str("device_id"))
    }

    private fun device(body: JsonObject): JsonObject =
        devices.firstOrNull { it.str("device_id") == body.str("device_id") && it.str("mobile") == body.str("mobile") }
            ?: throw Refusal(401, "Unknown device, sign in again")

    private fun navigate(user: JsonObject): JsonElement {
        val id = user.str("id")!!
        val last = addressesOf(id).maxByOrNull { it.get("modified").asLong }
        val country = countries.map { it.asJsonObject }.let { all ->
            all.firstOrNull { it.str("country_code") == user.str("country_code") } ?: all.first { it.get("is_default").asInt == 1 }
        }
        return obj(
            "firebase_token" to jwt(id), "is_admin_user" to (user.get("is_admin")?.asBoolean == true),
            "has_previous_addresses" to (last != null), "is_user_name_set" to !user.str("name").isNullOrBlank(),
            "country" to country, "address" to last, "address_id" to last?.str("address_id"),
            "is_supported" to (last?.get("is_supported")?.asInt ?: 0), "external_user_id" to id
        )
    }

    /** Creates the address when address_id is missing, else updates the owner's address of that id. */
    private fun saveAddress(owner: String, body: JsonObject): JsonElement {
        val address = body.str("address_id")?.let { id -> addressesOf(owner).firstOrNull { it.str("address_id") == id } ?: throw Refusal(404, "No such address") }
            ?: obj("address_id" to "A${nextAddress++}", "user_id" to owner).also { addresses.add(it) }
        body.entrySet().filter { it.key != "address_id" && !it.value.isJsonNull }.forEach { (name, value) ->
            address.add(name, if (name == "latitude" || name == "longitude") gson.toJsonTree(value.asString) else value)
        }
        address.addProperty("modified", System.currentTimeMillis())
        address.addProperty("is_supported", if (isSupported(address)) 1 else 0)
        return address
    }

    private fun deleteAddress(owner: String, id: String): JsonElement {
        val address = addressesOf(owner).firstOrNull { it.str("address_id") == id } ?: throw Refusal(404, "No such address")
        addresses.remove(address)
        return obj("message" to "The address was deleted", "address" to address)
    }

    /** The nearest place within places_reach_km names the point; beyond it there is no address (417). */
    private fun reverseGeocode(latitude: Double, longitude: Double): JsonElement {
        val place = places.minBy { km(latitude, longitude, it.get("latitude").asDouble, it.get("longitude").asDouble) }
            .takeIf { km(latitude, longitude, it.get("latitude").asDouble, it.get("longitude").asDouble) <= placesReachKm }
            ?: throw Refusal(417, "No address was found at this point")
        return obj(
            "latitude" to latitude, "longitude" to longitude, "address" to place.str("name"),
            "city" to place.str("city"), "state" to place.str("state"), "zip_code" to place.str("zip_code")
        )
    }

    /** Stores deliver within delivery_radius_km of a country's landing location. */
    private fun isSupported(address: JsonObject): Boolean {
        val latitude = address.str("latitude")?.toDoubleOrNull() ?: return false
        val longitude = address.str("longitude")?.toDoubleOrNull() ?: return false
        return countries.any {
            val landing = it.asJsonObject.getAsJsonObject("landing_location")
            km(latitude, longitude, landing.get("latitude").asDouble, landing.get("longitude").asDouble) <= radiusKm
        }
    }

    /** Banners, the dark store and the business sectors of the stores that deliver to the point; nothing where none does. */
    private fun home(latitude: Double, longitude: Double): JsonElement {
        val near = stores.filter { delivers(it, latitude, longitude) }
        val nearIds = near.map { it.str("store_id") }
        return obj(
            "banners" to banners.mapNotNull { container ->
                container.getAsJsonArray("banners").map { it.asJsonObject }.filter { it.str("store_id") in nearIds }
                    .takeIf { it.isNotEmpty() }
                    ?.let { shown -> container.only("id", "is_slider", "items_count_in_row").apply { add("banners", gson.toJsonTree(shown.map { it.only("id", "image", "deep_link") })) } }
            },
            "dark_store" to near.firstOrNull { it.get("is_dark_store").asBoolean }?.let(::storeCard),
            "business_sectors" to sectors.mapNotNull { sector ->
                near.filter { it.str("business_sector") == sector.str("id") }.takeIf { it.isNotEmpty() }
                    ?.let { sector.only("id", "title", "image", "large_image", "is_highlighted").apply { add("stores", gson.toJsonTree(it.map(::storeCard))) } }
            }
        )
    }

    /** One section of a store's page, computed from the catalogue (the user's favourites and buy-again products from their favourites and orders). */
    private fun storeSection(storeId: String, section: String, query: Map<String, String>, auth: String?): JsonElement {
        val owned = products.filter { it.str("store_id") == storeId }
        fun category(it: JsonObject, items: List<JsonObject>? = null) =
            obj("id" to it.str("id"), "title" to it.str("title"), "image" to it.str("image"), "parent_id" to it.str("parent_id"), "products" to items?.map(::storeProduct))
        val user = auth?.let { user(it) }
        val ordered = orders.filter { it.str("store_id") == storeId && it.str("user_id") == user?.str("id") }
        return when (section) {
            "banners" -> JsonArray().apply {
                banners.flatMap { it.getAsJsonArray("banners").map { b -> b.asJsonObject } }.filter { it.str("store_id") == storeId }
                    .forEach { add(it.only("id", "image", "deep_link", "name", "status")) }
            }
            "categories" -> JsonArray().apply {
                catalogue.filter { it.str("store_id") == storeId && (query["primary_only"] != "true" || it.str("parent_id") == null) }.forEach { add(category(it)) }
            }
            "brands" -> JsonArray().apply {
                owned.mapNotNull { it.str("brand_id") }.distinct().forEach { id -> add(brands.first { it.str("id") == id }.only("id", "title", "image")) }
            }
            "offers" -> obj("category" to obj("id" to "offers", "title" to "Offers", "is_offer" to true),
                "products" to owned.filter { it.str("offer_price") != null }.map(::storeProduct))
            "products" -> obj("products" to owned.map(::storeProduct))
            "recommended" -> obj("products" to owned.sortedByDescending { it.get("quantity").asDouble }.take(query["limit"]?.toInt() ?: 50).map(::storeProduct))
            "favourite-category" -> obj("id" to "favourite", "title" to "Favourites",
                "products" to owned.filter { p -> user?.getAsJsonArray("favourites")?.any { it.asString == p.str("id") } == true }.map(::storeProduct))
            "buy-again-category" -> obj("id" to "buy_again", "title" to "Buy again", "products" to owned.filter { p ->
                ordered.any { o -> o.getAsJsonArray("items")?.any { it.asJsonObject.str("product_id") == p.str("id") } == true }
            }.map(::storeProduct))
            "cart-status" -> obj("not_paid_order_id" to ordered.firstOrNull { it.str("payment_status") == "not_paid" }?.str("id"))
            else -> throw Refusal(404, "No such store section: $section")
        }
    }

    /** A catalogue product as the app's product lists read it. */
    private fun storeProduct(product: JsonObject) = obj(
        "id" to product.str("id"), "title" to product.str("name"), "price" to product.get("price"),
        "offer_price" to (product.get("offer_price")?.takeUnless { it.isJsonNull } ?: -1), "quantity" to product.get("quantity"),
        "main_image" to product.getAsJsonArray("images")?.firstOrNull()?.asString, "store_id" to product.str("store_id"),
        "category_id" to product.str("category_id"), "brand" to brands.firstOrNull { it.str("id") == product.str("brand_id") }?.str("title"),
        "item_unit" to product.str("unit")
    )

    /** The owner's latest order that is not delivered yet. */
    private fun activeOrder(owner: String): JsonElement? {
        val order = orders.filter { it.str("user_id") == owner && it.str("level") != "delivered" }.maxByOrNull { it.get("created").asLong } ?: return null
        val step = levels.indexOfFirst { it.str("level") == order.str("level") }
        return obj(
            "id" to order.str("id"), "delivery_title" to levels[step].str("title"), "time_slot_description" to order.str("time_slot"),
            "store_name" to stores.firstOrNull { it.str("store_id") == order.str("store_id") }?.str("name"),
            "level_description" to levels[step].str("description"), "level" to order.str("level"), "step_in_progress" to step + 1
        )
    }

    /** The first slot that starts after the store's preparation time, within its opening hours today or tomorrow. */
    private fun firstTimeSlot(id: String, latitude: Double, longitude: Double): JsonElement {
        val store = stores.firstOrNull { it.str("store_id") == id } ?: throw Refusal(404, "No such store")
        val opens = LocalTime.parse(store.str("opens_at"))
        val closes = LocalTime.parse(store.str("closes_at"))
        val now = ZonedDateTime.now(ZoneId.of(store.str("time_zone"))).toLocalDateTime()
        val isOpen = !now.toLocalTime().isBefore(opens) && now.toLocalTime().isBefore(closes)
        if (!delivers(store, latitude, longitude)) return obj("is_open_store" to isOpen, "reason" to "This store doesn't deliver to your address")
        val slot = Duration.ofMinutes(store.get("slot_minutes").asLong)
        val ready = readyAt(store, now)
        val start = slotStarts(store, now).first { !it.isBefore(ready) }
        val day = when (start.toLocalDate()) {
            now.toLocalDate() -> "Today"
            now.toLocalDate().plusDays(1) -> "Tomorrow"
            else -> start.toLocalDate().toString()
        }
        val fee = store.get("delivery_fee").asDouble
        return obj(
            "delivery_msg" to "$day, ${start.toLocalTime()} - ${(start + slot).toLocalTime()}", "is_open_store" to isOpen,
            "price_txt" to if (fee == 0.0) "Free delivery" else "%s %.2f".format(store.str("currency"), fee),
            "is_free_delivery" to (fee == 0.0), "reason" to if (isOpen) null else "Closed now, opens at $opens"
        )
    }

    /** The starts of the store's slots within its opening hours, today and the next two days. */
    private fun slotStarts(store: JsonObject, now: LocalDateTime): Sequence<LocalDateTime> {
        val opens = LocalTime.parse(store.str("opens_at"))
        val closes = LocalTime.parse(store.str("closes_at"))
        val slot = Duration.ofMinutes(store.get("slot_minutes").asLong)
        return generateSequence(now.toLocalDate()) { it.plusDays(1) }.take(3).flatMap { day ->
            generateSequence(day.atTime(opens)) { it + slot }.takeWhile { !(it + slot).isAfter(day.atTime(closes)) }
        }
    }

    private fun storeNow(store: JsonObject) = ZonedDateTime.now(ZoneId.of(store.str("time_zone"))).toLocalDateTime()

    /** A slot can be chosen once the store has time to prepare the order before it starts. */
    private fun readyAt(store: JsonObject, now: LocalDateTime) = now.plusMinutes(store.get("preparation_minutes").asLong)

    private fun slotId(store: JsonObject, start: LocalDateTime) = "${store.str("store_id")}-$start"

    private fun storeOf(id: String?) = stores.firstOrNull { it.str("store_id") == id } ?: throw Refusal(404, "No such store")

    private fun orderOf(owner: String, id: String?) =
        orders.firstOrNull { it.str("id") == id && it.str("user_id") == owner } ?: throw Refusal(404, "No such order")

    /** An answer that says whether the request was done, with its data or the reason it was not. */
    private fun answer(success: Boolean, body: JsonObject) = obj("success" to success, "body" to body)

    private fun orderDetails(order: JsonObject): JsonElement {
        val store = storeOf(order.str("store_id"))
        return obj("orders" to listOf(obj(
            "order_id" to order.str("id"), "store_id" to store.str("store_id"), "store_name" to store.str("name"),
            "currency" to store.str("currency"), "latitude" to order.get("latitude"), "longitude" to order.get("longitude"),
            "time_slot" to obj("delivery_time_id" to order.str("delivery_time_id"), "full_description" to order.str("time_slot"))
        )))
    }

    /** The store's slots by day; those that start before it can have the order ready are not valid. */
    private fun nextTimes(owner: String, body: JsonObject): JsonElement {
        body.str("order_id")?.let { orderOf(owner, it) }
        val store = storeOf(body.str("store_id"))
        if (!delivers(store, body.get("latitude").asDouble, body.get("longitude").asDouble))
            return answer(false, obj("message" to "This store doesn't deliver to your address", "code" to 422))
        val now = storeNow(store)
        val ready = readyAt(store, now)
        val zone = ZoneId.of(store.str("time_zone"))
        val slot = store.get("slot_minutes").asLong
        val days = slotStarts(store, now).groupBy { it.toLocalDate() }.map { (day, starts) ->
            val dayName = day.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
            obj("day_name" to dayName, "times" to starts.map { start ->
                obj(
                    "delivery_time_id" to slotId(store, start), "delivery_day" to dayName, "is_valid" to !start.isBefore(ready),
                    "start_time" to start.atZone(zone).toEpochSecond(), "end_time" to start.plusMinutes(slot).atZone(zone).toEpochSecond(),
                    "delivery_time" to start.atZone(zone).toEpochSecond(), "slot_minutes" to slot,
                    "price" to store.get("delivery_fee").asDouble, "time_slot_capacity" to "NORMAL", "is_instant" to 0
                )
            })
        }
        return answer(true, obj("today" to now.toLocalDate().toString(), "next_times" to days))
    }

    /** Moves an order that is not delivered yet to a slot of its store that is still valid. */
    private fun changeTimeSlot(owner: String, body: JsonObject): JsonElement {
        val order = orderOf(owner, body.str("order_id"))
        if (order.str("level") == "delivered") return answer(false, obj("message" to "This order was already delivered", "code" to 409))
        val store = storeOf(order.str("store_id"))
        val now = storeNow(store)
        val start = slotStarts(store, now).firstOrNull { slotId(store, it) == body.str("delivery_time_id") }
            ?.takeUnless { it.isBefore(readyAt(store, now)) }
            ?: return answer(false, obj("message" to "This delivery time is no longer available", "code" to 422))
        val end = start.plusMinutes(store.get("slot_minutes").asLong)
        order.addProperty("delivery_time_id", slotId(store, start))
        order.addProperty("time_slot", "${start.toLocalTime()} - ${end.toLocalTime()}")
        return answer(true, obj(
            "message" to "Your order will arrive on ${start.toLocalDate()} between ${start.toLocalTime()} and ${end.toLocalTime()}",
            "delivery_time_id" to slotId(store, start), "start_time" to start.atZone(ZoneId.of(store.str("time_zone"))).toEpochSecond().toString()
        ))
    }

    private fun delivers(store: JsonObject, latitude: Double, longitude: Double) =
        km(latitude, longitude, store.get("latitude").asDouble, store.get("longitude").asDouble) <= store.get("radius_km").asDouble

    /** A store as the search screen's Store reads it. */
    private fun searchStore(store: JsonObject) = store.only("store_id", "name", "subtitle", "logo", "currency",
        "allow_barcode_scanning", "allow_adding_custom_product", "custom_search_placeholder")

    /** The store's brands, then its categories, each by how many of the store's products it holds. */
    private fun popularTerms(store: JsonObject): List<String> {
        val own = products.filter { it.str("store_id") == store.str("store_id") }
        fun ranked(key: String, of: List<JsonObject>) = own.groupingBy { it.str(key) }.eachCount().entries
            .sortedWith(compareByDescending<Map.Entry<String?, Int>> { it.value }.thenBy { it.key })
            .mapNotNull { entry -> of.firstOrNull { it.str("id") == entry.key }?.str("title") }
        return (ranked("brand_id", brands) + ranked("category_id", catalogue)).take(POPULAR_TERMS)
    }

    /**
     * The store's products whose name, brand or category holds every word of the query (a brand or
     * category id narrows them), sorted (1: cheapest first, 2: dearest first, else names starting with
     * the query first), one page at a time.
     */
    private fun searchProducts(store: JsonObject, query: Map<String, String>): JsonElement {
        val words = query["query"].orEmpty().lowercase().split(" ").filter { it.isNotBlank() }
        fun titleOf(list: List<JsonObject>, id: String?) = list.firstOrNull { it.str("id") == id }?.str("title").orEmpty()
        val found = products.filter { it.str("store_id") == store.str("store_id") }
            .filter { query["brand_id"].isNullOrBlank() || it.str("brand_id") == query["brand_id"] }
            .filter { p -> query["category_id"].isNullOrBlank() || query["category_id"] == p.str("category_id") ||
                query["category_id"] == catalogue.firstOrNull { it.str("id") == p.str("category_id") }?.str("parent_id") }
            .filter { p ->
                val text = listOf(p.str("name"), titleOf(brands, p.str("brand_id")), titleOf(catalogue, p.str("category_id")))
                    .joinToString(" ").lowercase()
                words.all { it in text }
            }
        fun price(p: JsonObject) = p.get("offer_price")?.takeUnless { it.isJsonNull }?.asDouble ?: p.get("price").asDouble
        val sorted = when (query["sort"]) {
            "1" -> found.sortedBy(::price)
            "2" -> found.sortedByDescending(::price)
            else -> found.sortedBy { !it.str("name")!!.lowercase().startsWith(words.firstOrNull().orEmpty()) }
        }
        return productsPage(sorted, query)
    }

    /** The store's products on offer in the category or its sub-categories; "offers" stands for all of them. */
    private fun categoryOffers(storeId: String, categoryId: String?) = products.filter { p ->
        p.str("store_id") == storeId && p.get("offer_price")?.isJsonNull == false && (categoryId == "offers" ||
            p.str("category_id") == categoryId || catalogue.any { it.str("id") == p.str("category_id") && it.str("parent_id") == categoryId })
    }

    /** One page (page, per_page) of the products and how many there are in all. */
    private fun productsPage(products: List<JsonObject>, query: Map<String, String>): JsonElement {
        val page = query["page"]?.toIntOrNull() ?: 1
        val size = query["per_page"]?.toIntOrNull() ?: 20
        return obj("total" to products.size, "products" to JsonArray().apply {
            products.drop((page - 1) * size).take(size).forEach { add(storeProduct(it)) }
        })
    }

    /** A store as the app's Store reads it on the home screen. */
    private fun storeCard(store: JsonObject) = store.only("store_id", "name", "subtitle", "logo")

    private fun JsonObject.only(vararg names: String) = obj(*names.map { it to get(it) }.toTypedArray())

    private fun addressesOf(owner: String) = addresses.filter { it.str("user_id") == owner }

    /** The signed-in user's id, or "guest" for a call without a token. */
    private fun owner(auth: String?) = if (auth == null) GUEST else user(auth).str("id")!!

    private fun user(auth: String?): JsonObject {
        val parts = auth?.removePrefix("Bearer ")?.split(".")
        if (parts?.size != 3 || sign("${parts[0]}.${parts[1]}") != parts[2]) throw Refusal(401, "Sign in again")
        val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject
        if (claims.get("exp").asLong < System.currentTimeMillis() / 1000) throw Refusal(401, "Your session has ended, sign in again")
        return users.firstOrNull { it.str("id") == claims.str("id") } ?: throw Refusal(401, "Sign in again")
    }

    private fun jwt(userId: String): String {
        val now = System.currentTimeMillis() / 1000
        val header = base64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = base64(gson.toJson(obj("id" to userId, "iat" to now, "exp" to now + TOKEN_SECONDS)).toByteArray())
        return "$header.$claims.${sign("$header.$claims")}"
    }

    private fun sign(data: String) = base64(Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(data.toByteArray()))

    private fun base64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun obj(vararg fields: Pair<String, Any?>) = JsonObject().apply {
        fields.forEach { (name, value) -> add(name, value as? JsonElement ?: gson.toJsonTree(value)) }
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun km(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val a = sin(Math.toRadians(lat2 - lat1) / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(Math.toRadians(lon2 - lon1) / 2).pow(2)
        return 2 * 6371 * asin(sqrt(a))
    }

    companion object {
        private const val GUEST = "guest"
        private const val TOKEN_SECONDS = 30L * 24 * 3600
        private const val POPULAR_TERMS = 5
        private val BRAND_PRODUCTS = Regex("brands/([^/]+)/products")
        private val CATEGORY_OFFERS = Regex("stores/([^/]+)/category-offers")
        private val TIME_SLOT = Regex("stores/([^/]+)/first-time-slot")
        private val ORDER = Regex("orders/([^/]+)/products")
        private val STORE_PAGE = Regex("stores/([^/]+)/(banners|categories|brands|offers|products|recommended|favourite-category|buy-again-category|cart-status)")

        fun loadSeed(): JsonObject = Backend::class.java.getResourceAsStream("/backend/seed.json")!!
            .reader().use { JsonParser.parseReader(it).asJsonObject }
    }
}

/** Runs the stand-in alone until the process is stopped. */
fun main() {
    val backend = Backend().start()
    Runtime.getRuntime().addShutdownHook(Thread { backend.stop() })
    println("Backend stand-in at ${backend.url}")
}
