// Stand-in for the app's backend (the REST API under /api/ that r9.AuthApi, xk.CountriesApi,
// db.AddressApi and sa.pellario.home.data.HomeApi call): sign-in with activation codes and device
// links, the user's profile and navigation, the system config, the supported countries, addresses
// and places, and the home screen's banners, stores by business sector, active order and first time
// slots; an order's details, its store's delivery times and changing its time slot
// (ITimeSlotsRemoteDataSource, OrdersApi); a product's details, a barcode's product and product reports (ProductApi); the carts priced with their stores (ListsRepository); the user's favourite, past-order and recommended products (FavouriteRepo); the checkout's pre-order, coupons, placing an order and a prepaid order's payment status (CheckoutRepo); completing the registration (UserApi). It answers from the seed data in backend/seed.json, kept in memory and changed by the calls, on 127.0.0.1.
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
    private val cancelReasons = seed.getAsJsonArray("cancel_reasons").map { it.asJsonObject }
    private val orders = seed.getAsJsonArray("orders").map { it.asJsonObject }.toMutableList()
    private val paymentMethods = seed.getAsJsonArray("payment_methods")
    private val coupons = seed.getAsJsonArray("coupons").map { it.asJsonObject }
    private val replacementOptions = seed.get("replacement_options")
    private val loyalty = seed.getAsJsonObject("loyalty")
    private val news = seed.getAsJsonArray("newsfeed").map { it.asJsonObject }
    private val votes = mutableListOf<JsonObject>()
    private val catalogue = seed.getAsJsonArray("categories").map { it.asJsonObject }
    private val brands = seed.getAsJsonArray("brands").map { it.asJsonObject }
    private val products = seed.getAsJsonArray("products").map { it.asJsonObject }
    private val helpGroups = seed.getAsJsonArray("help_groups").map { it.asJsonObject }
    private val announcements = seed.getAsJsonArray("announcements").map { it.asJsonObject }
    private val notificationTypes = seed.getAsJsonArray("notification_types").map { it.asJsonObject }
    private val notificationSettings = mutableMapOf<Pair<String, String>, String>()
    private val devices = mutableListOf<JsonObject>()
    private val favorites = seed.getAsJsonArray("applet_favorites").map { it.asJsonObject }.toMutableList()
    private var nextAddress = addresses.size + 1
    /** When the stand-in started, in seconds: the seed's offers with offer_hours_left end that many hours later. */
    private val started = System.currentTimeMillis() / 1000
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

    /** An order as the stand-in keeps it, with what the app sent along (notes, change, points). */
    @Synchronized
    fun order(id: String): JsonObject? = orders.firstOrNull { it.str("id") == id }?.deepCopy()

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
            val bytes = exchange.requestBody.readBytes()
            val text = bytes.toString(Charsets.UTF_8)
            val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
            val body = if (type.startsWith("multipart/form-data")) formParts(bytes, type.substringAfter("boundary="))
                else if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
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
            "GET user/profile" -> if (auth == null) obj() else user(auth).let { obj("name" to it.str("name"), "email" to it.str("email"), "image" to it.str("image"),
                "loyalty_points" to loyaltyBalance(it.str("id")!!).asJsonObject.get("points"), "coupon_count" to couponCount(it)) }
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
            // Home: the vote for service, loyalty balance, unread newsfeed, orders to rate, cancelling an order.
            "POST addresses/vote" -> vote(owner(auth), body)
            "GET addresses/vote" -> obj("voted" to (voteNear(owner(auth), query.getValue("latitude").toDouble(), query.getValue("longitude").toDouble()) != null))
            "GET loyalty/balance" -> loyaltyBalance(owner(auth))
            "GET newsfeed/unread-count" -> obj("count" to unreadNews(owner(auth)))
            "GET orders/unrated" -> obj("orders" to orders.filter { it.str("user_id") == owner(auth) && it.str("level") == "delivered" && !it.has("rating") }
                .map { obj("id" to it.str("id"), "store_name" to storeOf(it.str("store_id")).str("name")) })
            "POST orders/cancel" -> cancelOrder(orderOf(owner(auth), body.str("order_id")))
            // Orders: the list, a driver search again, reorder check, replacements
            "GET orders" -> obj("order_groups" to orderGroups(owner(auth)))
            "POST orders/find-freelancer" -> findFreelancer(orderOf(owner(auth), query["order_id"]))
            "GET orders/replacements" -> replacementOrder(orderOf(owner(auth), query["order_id"]))
            "POST orders/replacements" -> submitReplacements(orderOf(owner(auth), body.str("order_id")), body)
            "POST orders/replacements/extend" -> extendReplacements(orderOf(owner(auth), query["order_id"]))
            "GET orders/reorder-validation" -> obj("is_valid" to (query["latitude"] != null && query["longitude"] != null &&
                delivers(storeOf(query["store_id"]), query.getValue("latitude").toDouble(), query.getValue("longitude").toDouble())))
            "GET replacements/options" -> replacementOptions(query.getValue("store_id"), query.getValue("product_id"))
            // Product details and the barcode scanner
            "GET products/details" -> productDetails(product(query["store_id"]) { it.str("id") == query["product_id"] })
            "GET products/barcode" -> obj("product" to productJson(product(query["store_id"]) { it.str("barcode") == query["barcode"] }))
            "POST products/report" -> reportProduct(owner(auth), body)
            // The order placed screen's registration
            "POST user/register" -> register(user(auth), body)
            // Store page: a store's sections, the user's favourites, buy-again products and unpaid order there; a store link's store
            "GET deeplinks/store" -> obj("store" to stores.firstOrNull { it.str("store_id") == query["store_id"] })
            "GET deeplinks/retailer" -> obj("store" to stores.firstOrNull { it.str("retailer_id") == query["retailer_id"] })
            "GET deeplinks/market" -> market(owner(auth), query)
            "GET deeplinks/stores" -> obj("stores" to stores.filter { delivers(it, query.getValue("latitude").toDouble(), query.getValue("longitude").toDouble()) })
            "GET ${STORE_PAGE.find(path)?.value}" -> STORE_PAGE.find(path)!!.groupValues.let { storeSection(it[1], it[2], query, auth) }
            // profile, help center and announcements
            "GET user/orders" -> helpCenter(owner(auth))
            "GET user/nearby-addresses" -> nearbyAnnouncements(query.getValue("lat").toDouble(), query.getValue("lng").toDouble())
            "GET help/questions" -> groupQuestions(query.getValue("group_id"))
            "GET user/membership" -> membership(user(auth))
            "GET user/balance" -> user(auth).let { obj("success" to true, "data" to obj("balance" to (it.get("wallet_balance") ?: 0), "location" to it.str("country_code"))) }
            "PUT user/profile" -> updateProfile(user(auth), body)
            "POST auth/logout" -> logout(body)
            "GET user/notifications" -> notifications(user(auth))
            "PUT user/notifications" -> setNotification(user(auth), body)
            // Mini-program SDK's store server: applet users' crypto keys and favourite applets
            "POST runtime/user-crypto-key" -> obj("data" to userCryptoKey(body))
            "POST runtime/favorite/list" -> obj("data" to favoriteApplets(query["userId"].orEmpty(), body))
            "POST runtime/favorite/remove" -> obj("data" to favorites.removeAll {
                it.str("user_id") == body.str("currentUserId") && it.str("app_id") == body.str("appId")
            }.also { if (!it) throw Refusal(404, "Not a favourite") })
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
            // categories: a category's products by brand, promotion and price, and its filter options
            "GET ${CATEGORY_PRODUCTS.find(path)?.value}" -> productsPage(categoryProducts(CATEGORY_PRODUCTS.find(path)!!.groupValues[1], query), query)
            "GET ${FILTER_OPTIONS.find(path)?.value}" -> FILTER_OPTIONS.find(path)!!.groupValues.let { filterOptions(it[1], it[2], query["category_id"]) }
            // Push: the device's token, kept on the signed-in user.
            "POST user/push-token" -> user(auth).run { addProperty("push_token", body.str("token") ?: throw Refusal(400, "No token")); obj("success" to true) }
            // Order details: the reasons to cancel for, rating a delivered order, editing its products
            "GET orders/cancel-options" -> JsonArray().apply { cancelReasons.forEach(::add) }
            "POST orders/rate" -> rateOrder(orderOf(owner(auth), body.str("order_id")), body)
            "POST orders/edit" -> editOrder(orderOf(owner(auth), body.str("order_id")), body)
            // carts and checkout: the carts priced with their stores, the pre-order, a coupon, placing the order
            "POST lists/all" -> obj("carts" to body.getAsJsonArray("lists")?.map { it.asJsonObject }.orEmpty().mapNotNull(::pricedList))
            "POST checkout/pre-order" -> preOrder(owner(auth), body.getAsJsonObject("request") ?: obj())
            "POST checkout/coupon" -> obj("data" to obj("state" to "valid", "coupon" to couponOf(body.str("coupon"), storeOf(body.str("store_id")))))
            "POST orders/add" -> addOrder(owner(auth), body)
            "POST orders/cart-status" -> orderOf(owner(auth), body.str("order_id")).let {
                obj("order_id" to it.str("id"), "status" to if (it.str("payment_status") == "not_paid") "pending" else "order")
            }
            // loyalty points: the user's report and the programme's questions
            "GET loyalty/report" -> obj("result" to loyaltyReport(owner(auth)))
            "GET loyalty/questions" -> obj("result" to obj("questions" to loyalty.get("questions")))
            // the Compose login: a number signs up as the login does (an activation code is sent), answered as its DTOs read
            "POST auth/signup" -> signUp(body)
            // the Compose verification: the code checked as auth/token does, and a new code asked for
            "POST auth/verify" -> obj("result" to token(body))
            "POST auth/otp" -> device(body).run { addProperty("activation_code", "%04d".format(random.nextInt(10000))); obj("channel" to body.str("channel")) }
            // the Compose login's complete registration: the same checks as the registration, answered as its DTOs read
            "POST user/complete-registration" -> user(auth).let {
                register(it, obj("name" to body.str("full_name"), "email" to body.str("email")))
                obj("result" to obj("full_name" to it.str("name"), "email" to it.str("email")))
            }
            // Mini-program SDK's net disk: a file's slices, joined once the last one is in
            "POST runtime/netdisk/upload" -> obj("data" to netDiskSlice(body))
            // Mini-program SDK's feedback: a user's feedback on an applet, its pictures already on the net disk
            "POST runtime/feedback" -> obj("data" to addFeedback(body))
            // Mini-program SDK's reports: applets' recorded events, kept in memory
            "POST runtime/data-report" -> obj("data" to addReportEvents(body))
            // Favourites: a store's favourite, past-order and recommended products of the user, a product favoured or not
            "GET favourites/products" -> favouriteProducts(user(auth), query.getValue("store_id")) { p, u -> favouriteIds(u).contains(p.str("id")) }
            "GET favourites/past-items" -> favouriteProducts(user(auth), query.getValue("store_id")) { p, u ->
                orders.any { o -> o.str("user_id") == u.str("id") && o.getAsJsonArray("items")?.any { it.asJsonObject.str("product_id") == p.str("id") } == true }
            }
            "GET favourites/recommended" -> favouriteList(user(auth), products.filter { it.str("store_id") == query["store_id"] }
                .sortedByDescending { it.get("quantity").asDouble }.take(query["per_page"]?.toInt() ?: 50))
            "POST favourites/update" -> updateFavourite(user(auth), product(body.str("store_id")) { it.str("id") == body.str("product_id") }, body.str("quantity") == "1")
            // Links: the stores near the user (of the link's retailer, if it names one) that sell a brand, a category or a product
            "GET deeplinks/product" -> products.firstOrNull { it.str("id") == query["product_id"] }?.let { p ->
                obj("product" to productJson(p), "stores" to linkStores(query) { it.str("barcode") == p.str("barcode") },
                    "category" to catalogue.first { it.str("id") == p.str("category_id") }.let { obj("category_id" to it.str("id"), "title" to it.str("title")) })
            } ?: obj("stores" to JsonArray())
            "GET deeplinks/brand" -> brands.firstOrNull { it.str("id") == query["brand_id"] }
                .let { brand -> obj("brand" to brand, "stores" to linkStores(query) { it.str("brand_id") == brand?.str("id") }) }
            "GET deeplinks/category" -> JsonArray().apply {
                linkStores(query) { p -> catalogue.any { it.str("id") == p.str("category_id") && query["category_id"] in listOf(it.str("id"), it.str("parent_id")) } }.forEach(::add)
            }
            // Mini-program SDK's launch: an applet's published info and the framework it runs on, from the store
            "POST runtime/applet/info" -> obj("data" to appletInfo(body))
            "POST runtime/framework/info" -> obj("data" to frameworkInfo(body))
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

    private fun signUp(body: JsonObject): JsonElement {
        val mobile = body.str("mobile")
        login(obj("mobile" to mobile, "android_id" to body.str("uuid")))
        val device = devices.last { it.str("mobile") == mobile && it.str("android_id") == body.str("uuid") }
        val user = users.firstOrNull { it.str("mobile") == mobile }
        return obj("success" to true, "result" to obj(
            "user_id" to user?.str("id").orEmpty(), "device_id" to device.str("device_id"), "name" to user?.str("name"),
            "email" to user?.str("email"), "is_new_user" to (user == null)
        ))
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
        val order = orders.filter { it.str("user_id") == owner && it.str("level") !in setOf("delivered", "cancelled") }.maxByOrNull { it.get("created").asLong } ?: return null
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

    /** A slot is full once it holds the store's slot_capacity orders that are not cancelled. */
    private fun full(store: JsonObject, start: LocalDateTime) = store.get("slot_capacity")?.asInt?.let { capacity ->
        orders.count { it.str("delivery_time_id") == slotId(store, start) && it.str("level") != "cancelled" } >= capacity
    } == true

    private fun storeOf(id: String?) = stores.firstOrNull { it.str("store_id") == id } ?: throw Refusal(404, "No such store")

    private fun orderOf(owner: String, id: String?) =
        orders.firstOrNull { it.str("id") == id && it.str("user_id") == owner } ?: throw Refusal(404, "No such order")

    /** An answer that says whether the request was done, with its data or the reason it was not. */
    private fun answer(success: Boolean, body: JsonObject) = obj("success" to success, "body" to body)

    private fun orderDetails(order: JsonObject): JsonElement = obj("orders" to listOf(orderJson(order)))

    /** The owner's orders by the month they were placed in, the latest first. */
    private fun orderGroups(owner: String) = orders.filter { it.str("user_id") == owner }
        .sortedByDescending { it.get("created").asLong }
        .groupBy { java.time.Instant.ofEpochMilli(it.get("created").asLong).atZone(ZoneId.of("UTC")).toLocalDate().withDayOfMonth(1) }
        .map { (month, monthOrders) -> obj("title" to "${month.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)} ${month.year}", "orders" to monthOrders.map(::orderJson)) }

    /** An order as the app's Orders reads it: its store, its status by level, its products and totals. */
    private fun orderJson(order: JsonObject): JsonObject {
        val store = storeOf(order.str("store_id"))
        val level = levels.first { it.str("level") == order.str("level") }
        val status = level.str("status")!!
        val items = order.getAsJsonArray("items")?.map { it.asJsonObject }.orEmpty().map { item ->
            val product = products.first { it.str("id") == item.str("product_id") }
            obj("pro_id" to product.str("id"), "store_id" to product.str("store_id"), "title" to product.str("name"),
                "price" to product.get("price"), "offer_price" to product.get("offer_price"), "item_quantity" to item.get("quantity"),
                "main_image" to product.getAsJsonArray("images").firstOrNull(), "category_id" to product.str("category_id"))
        }
        val total = items.sumOf { (it.get("offer_price").takeUnless(JsonElement::isJsonNull) ?: it.get("price")).asDouble * it.get("item_quantity").asDouble }
        val fee = store.get("delivery_fee").asDouble
        return obj(
            "order_id" to order.str("id"), "store_id" to store.str("store_id"), "store_name" to store.str("name"), "logo" to store.str("logo"),
            "currency" to store.str("currency"), "latitude" to order.get("latitude"), "longitude" to order.get("longitude"),
            "store_latitude" to store.get("latitude"), "store_longitude" to store.get("longitude"),
            "time_slot" to obj("delivery_time_id" to order.str("delivery_time_id"), "full_description" to order.str("time_slot")),
            "status" to STATUS_CODES.getValue(status), "level" to status, "delivery_title" to level.str("title"),
            "level_description" to level.str("description"), "is_confirmed" to 1,
            "create_time" to order.get("created").asLong / 1000, "products" to items, "order_rate" to (order.str("rating") ?: "0"),
            "total_price" to total, "delivery_fees" to fee, "order_total_price" to total + fee,
            "replacement" to order.getAsJsonObject("replacement")?.let { gson.toJson(replacementWindow(order)) },
            "search_start_time" to order.get("search_start_time"), "search_attempts" to order.get("search_attempts")
        ).apply { orderDetailsFields(order, store, level, total, fee).entrySet().forEach { add(it.key, it.value) } }
    }

    /** A driver search for the order starts now. */
    private fun findFreelancer(order: JsonObject): JsonElement {
        order.addProperty("search_start_time", System.currentTimeMillis() / 1000)
        order.addProperty("search_attempts", (order.get("search_attempts")?.asInt ?: 0) + 1)
        return obj("search_start_time" to order.get("search_start_time"), "search_attempts" to order.get("search_attempts"), "search_status" to 0,
            "time" to order.get("search_start_time"), "waiting_time" to SEARCH_MINUTES, "status" to 10)
    }

    /** The window to choose replacements in opens when the customer is first asked, for the order's minutes. */
    private fun replacementWindow(order: JsonObject): JsonObject {
        val replacement = order.getAsJsonObject("replacement")
        if (!replacement.has("start_time")) {
            val now = System.currentTimeMillis()
            replacement.addProperty("start_time", now)
            replacement.addProperty("end_time", now + replacement.get("minutes").asLong * 60_000)
        }
        val end = replacement.get("end_time").asLong
        return obj("start_time" to replacement.get("start_time"), "end_time" to end, "expired" to (end <= System.currentTimeMillis()),
            "done" to replacement.has("chosen"), "try_number" to (replacement.get("extended")?.asInt ?: 0))
    }

    private fun replacementOrder(order: JsonObject): JsonElement {
        val replacement = order.getAsJsonObject("replacement") ?: return obj("success" to false, "message" to "Nothing to replace in this order")
        val window = replacementWindow(order)
        val missing = replacement.getAsJsonArray("missing").map { it.asString }
        val chosen = replacement.getAsJsonObject("chosen")
        val items = orderJson(order).getAsJsonArray("products").map { it.asJsonObject }.filter { it.str("pro_id") in missing }.onEach {
            chosen?.getAsJsonObject(it.str("pro_id"))?.let { choice ->
                it.addProperty("replacement_option", "Pick Replacement")
                it.addProperty("replacment_product_id", choice.str("replacement_id"))
                it.addProperty("replacement_product_quantity", choice.get("replacement_quantity").asDouble)
            }
        }
        val customer = users.first { it.str("id") == order.str("user_id") }
        return obj("success" to true, "data" to obj(
            "details" to obj("title" to "Order ${order.str("id")}: ${items.size} products are missing", "customer_name" to customer.str("name")),
            "products" to items, "start_time" to window.get("start_time"), "end_time" to window.get("end_time")
        ))
    }

    /** Keeps the replacements chosen within the window: each a product the store has in stock. */
    private fun submitReplacements(order: JsonObject, body: JsonObject): JsonElement {
        val replacement = order.getAsJsonObject("replacement") ?: return obj("success" to false, "message" to "Nothing to replace in this order")
        if (replacementWindow(order).get("expired").asBoolean) return obj("success" to false, "message" to "The time to choose replacements is over")
        val chosen = JsonObject()
        body.getAsJsonObject("products")?.entrySet()?.forEach { (_, value) ->
            val choice = value.asJsonObject
            val id = choice.str("replacement_id") ?: return@forEach
            val product = products.firstOrNull { it.str("id") == id && it.str("store_id") == order.str("store_id") && it.get("quantity").asDouble > 0 }
                ?: return obj("success" to false, "message" to "This replacement is not available")
            chosen.add(choice.str("product_id"), obj("replacement_id" to product.str("id"), "replacement_quantity" to choice.get("replacement_quantity")))
        }
        replacement.add("chosen", chosen)
        return obj("success" to true, "message" to "${chosen.size()} replacements saved")
    }

    /** Gives the customer the window's length again, once. */
    private fun extendReplacements(order: JsonObject): JsonElement {
        val replacement = order.getAsJsonObject("replacement") ?: return obj("success" to false, "message" to "Nothing to replace in this order")
        val window = replacementWindow(order)
        if ((replacement.get("extended")?.asInt ?: 0) >= 1) return obj("success" to false, "message" to "The time was already extended")
        replacement.addProperty("end_time", maxOf(window.get("end_time").asLong, System.currentTimeMillis()) + replacement.get("minutes").asLong * 60_000)
        replacement.addProperty("extended", 1)
        return obj("success" to true, "end_time" to replacement.get("end_time"))
    }

    /** What a store offers in place of a product: its other products of the same category in stock, the cheapest first. */
    private fun replacementOptions(storeId: String, productId: String): JsonElement {
        val product = products.firstOrNull { it.str("id") == productId } ?: throw Refusal(404, "No such product")
        val store = storeId.ifBlank { product.str("store_id")!! }
        return JsonArray().apply {
            products.filter { it.str("store_id") == store && it.str("category_id") == product.str("category_id") && it.str("id") != productId && it.get("quantity").asDouble > 0 }
                .sortedBy { it.get("price").asDouble }
                .forEach { add(obj("pro_id" to it.str("id"), "store_id" to it.str("store_id"), "title" to it.str("name"), "price" to it.get("price"), "offer_price" to it.get("offer_price"))) }
        }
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
                    "delivery_time_id" to slotId(store, start), "delivery_day" to dayName, "is_valid" to (!start.isBefore(ready) && !full(store, start)),
                    "start_time" to start.atZone(zone).toEpochSecond(), "end_time" to start.plusMinutes(slot).atZone(zone).toEpochSecond(),
                    "delivery_time" to start.atZone(zone).toEpochSecond(), "slot_minutes" to slot,
                    "price" to store.get("delivery_fee").asDouble, "time_slot_capacity" to "NORMAL", "is_instant" to 0
                )
            })
        }
        return answer(true, obj("today" to now.toLocalDate().toString(), "next_times" to days, "timeslots_notes" to store.str("timeslots_notes")))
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

    /** A vote counts for the points within vote_radius_km of it; voting again there keeps the first vote. Only where no store delivers. */
    private fun vote(owner: String, body: JsonObject): JsonElement {
        val latitude = body.get("latitude").asDouble
        val longitude = body.get("longitude").asDouble
        if (stores.any { delivers(it, latitude, longitude) }) throw Refusal(422, "We already deliver here")
        val vote = voteNear(owner, latitude, longitude) ?: obj(
            "vote_id" to "V${votes.size + 1}", "user_id" to owner, "latitude" to latitude, "longitude" to longitude, "accuracy" to body.get("accuracy")
        ).also { votes.add(it) }
        return obj("vote_id" to vote.str("vote_id"))
    }

    private fun voteNear(owner: String, latitude: Double, longitude: Double) = votes.firstOrNull {
        it.str("user_id") == owner && km(latitude, longitude, it.get("latitude").asDouble, it.get("longitude").asDouble) <= loyalty.get("vote_radius_km").asDouble
    }

    /** Points last validity_days from their award; those that end within warning_days are expiring, with the first end date. */
    private fun loyaltyBalance(owner: String): JsonElement {
        val now = System.currentTimeMillis()
        val day = 24 * 3600 * 1000L
        val valid = loyalty.getAsJsonArray("points").map { it.asJsonObject }.filter { it.str("user_id") == owner }
            .map { it.get("points").asInt to it.get("awarded").asLong + loyalty.get("validity_days").asLong * day }
            .filter { (_, ends) -> ends > now }
        val expiring = valid.filter { (_, ends) -> ends <= now + loyalty.get("warning_days").asLong * day }
        return obj(
            "points" to valid.sumOf { it.first }, "expiring_points" to expiring.sumOf { it.first },
            "expiring_on" to expiring.minOfOrNull { it.second }?.let { java.time.Instant.ofEpochMilli(it).atZone(ZoneId.of("UTC")).toLocalDate().toString() }
        )
    }

    /** What the order details add: the delivery address, totals, payment, its store's pricing policy, and what the order still allows. */
    private fun orderDetailsFields(order: JsonObject, store: JsonObject, level: JsonObject, total: Double, fee: Double): JsonObject {
        val latitude = order.get("latitude").asDouble
        val longitude = order.get("longitude").asDouble
        val address = addressesOf(order.str("user_id")!!).minByOrNull { km(latitude, longitude, it.str("latitude")!!.toDouble(), it.str("longitude")!!.toDouble()) }
        val money = { amount: Double -> "%s %.2f".format(Locale.ENGLISH, store.str("currency"), amount) }
        val notPaid = order.str("payment_status") == "not_paid"
        val delivered = order.str("level") == "delivered"
        return obj(
            "delivery_address" to address, "wait_title" to level.str("description"),
            "totals" to listOf(obj("title" to "Products", "value" to money(total)), obj("title" to "Delivery", "value" to money(fee)),
                obj("title" to "Total", "value" to money(total + fee))),
            "payment" to obj("title" to if (notPaid) "Card" else "Cash on delivery", "message" to if (notPaid) "Pay for your order to have it delivered" else null),
            "payment_link" to if (notPaid) "https://pay.nanamarket.example/orders/${order.str("id")}" else null,
            "final_invoice_link" to if (delivered) "https://pay.nanamarket.example/invoices/${order.str("id")}" else null,
            "is_ratable" to delivered, "can_change_time" to if (order.str("level") == "received") 1 else 0,
            "staff" to order.get("staff"), "staff_role" to order.getAsJsonArray("staff")?.lastOrNull()?.asJsonObject?.str("role"),
            "price_policy" to store.get("price_policy")
        )
    }

    /** A delivered order can be rated once, 1 to 5 stars. */
    private fun rateOrder(order: JsonObject, body: JsonObject): JsonElement {
        val rate = body.str("rate")?.toIntOrNull()
        return when {
            order.str("level") != "delivered" -> obj("success" to false, "message" to "Only a delivered order can be rated")
            order.has("rating") -> obj("success" to false, "message" to "Order ${order.str("id")} is rated already")
            rate == null || rate !in 1..5 -> obj("success" to false, "message" to "Choose 1 to 5 stars")
            else -> {
                order.addProperty("rating", rate.toString())
                body.str("comment")?.takeIf { it.isNotBlank() }?.let { order.addProperty("rating_comment", it) }
                obj("success" to true, "message" to "Thank you for rating order ${order.str("id")}")
            }
        }
    }

    /** The order's products change until the store starts on it; each must be the store's, and one at least must stay. */
    private fun editOrder(order: JsonObject, body: JsonObject): JsonElement {
        if (order.str("level") != "received") return obj("success" to false, "message" to "Order ${order.str("id")} can't be changed now")
        val items = body.getAsJsonArray("items")?.map { it.asJsonObject }.orEmpty().filter { it.get("quantity").asDouble > 0 }
        if (items.isEmpty()) return obj("success" to false, "message" to "An order needs one product at least")
        if (items.any { item -> products.none { it.str("id") == item.str("product_id") && it.str("store_id") == order.str("store_id") } })
            return obj("success" to false, "message" to "A product is not sold in this store")
        order.add("items", JsonArray().apply { items.forEach { add(obj("product_id" to it.str("product_id"), "quantity" to it.get("quantity").asDouble)) } })
        return obj("success" to true, "message" to "Order ${order.str("id")} was changed")
    }

    /** The user's points still valid, newest first, their total and the day the first of them expires. */
    private fun loyaltyReport(owner: String): JsonObject {
        val now = System.currentTimeMillis()
        val validity = loyalty.get("validity_days").asLong * 24 * 3600 * 1000L
        val points = loyalty.getAsJsonArray("points").map { it.asJsonObject }
            .filter { it.str("user_id") == owner && it.get("awarded").asLong + validity > now }.sortedByDescending { it.get("awarded").asLong }
        val firstEnd = points.minOfOrNull { it.get("awarded").asLong + validity }
        return obj(
            "expire_loyality" to firstEnd?.let { java.time.Instant.ofEpochMilli(it).atZone(ZoneId.of("UTC")).toLocalDate().toString() },
            "summary" to points.sumOf { it.get("points").asInt }, "points_exchange_rate" to loyalty.str("exchange_rate"),
            "points" to points.map {
                obj("points_number" to it.get("points").asInt.toString(), "awarded_date" to it.get("awarded").asLong,
                    "expire_date" to it.get("awarded").asLong + validity, "title" to it.str("title"), "description" to it.str("description"), "type" to "earned")
            }
        )
    }

    /** The posts of the user's country published after the user last read the newsfeed. */
    private fun unreadNews(owner: String): Int {
        val user = users.firstOrNull { it.str("id") == owner }
        val readAt = user?.get("newsfeed_read_at")?.asLong ?: 0
        return news.count { it.str("country_code") == (user?.str("country_code") ?: "sa") && it.get("published").asLong > readAt }
    }

    /** An order can be cancelled until the store has finished preparing it. */
    private fun cancelOrder(order: JsonObject): JsonElement {
        if (order.str("level") !in setOf("received", "preparing"))
            return obj("success" to false, "message" to "Order ${order.str("id")} can't be cancelled now")
        order.addProperty("level", "cancelled")
        return obj("success" to true, "message" to "Order ${order.str("id")} was cancelled")
    }

    /** A market link's store with the user's first saved address it delivers to; neither where it delivers to none. */
    private fun market(owner: String, query: Map<String, String>): JsonElement {
        val store = stores.firstOrNull { it.str("store_id") == query["store_id"] }
        val address = store?.let { addressesOf(owner).firstOrNull { a -> delivers(it, a.str("latitude")!!.toDouble(), a.str("longitude")!!.toDouble()) } }
        return obj("store" to store?.takeIf { address != null }, "address" to address)
    }

    private fun delivers(store: JsonObject, latitude: Double, longitude: Double) =
        km(latitude, longitude, store.get("latitude").asDouble, store.get("longitude").asDouble) <= store.get("radius_km").asDouble

    /** The stores delivering to the link's point, of its retailer if named, with a product that [sells] picks. */
    private fun linkStores(query: Map<String, String>, sells: (JsonObject) -> Boolean) = stores.filter { store ->
        delivers(store, query.getValue("latitude").toDouble(), query.getValue("longitude").toDouble()) &&
            query["retailer_id"].let { it == null || it == store.str("retailer_id") } &&
            products.any { it.str("store_id") == store.str("store_id") && sells(it) }
    }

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

    /** The store's products in the category or its sub-categories. */
    private fun inCategory(storeId: String, categoryId: String?) = products.filter { p ->
        p.str("store_id") == storeId && (p.str("category_id") == categoryId ||
            catalogue.any { it.str("id") == p.str("category_id") && it.str("parent_id") == categoryId })
    }

    /** A product's promotion type: "discount" while it has an offer price, else "regular". */
    private fun promotionOf(p: JsonObject) = if (p.get("offer_price")?.isJsonNull == false) "discount" else "regular"

    /** A category's products of the brands and promotions asked for (comma-separated; none: all), sorted by price ("asc", "desc"). */
    private fun categoryProducts(storeId: String, query: Map<String, String>): List<JsonObject> {
        fun listOf(name: String) = query[name].orEmpty().split(",").filter { it.isNotBlank() }
        val brandIds = listOf("brand_id")
        val promotions = listOf("item_promotion")
        val found = inCategory(storeId, query["category_id"])
            .filter { (brandIds.isEmpty() || it.str("brand_id") in brandIds) && (promotions.isEmpty() || promotionOf(it) in promotions) }
        fun price(p: JsonObject) = p.get("offer_price")?.takeUnless { it.isJsonNull }?.asDouble ?: p.get("price").asDouble
        return when (query["sort_order"]) {
            "asc" -> found.sortedBy(::price)
            "desc" -> found.sortedByDescending(::price)
            else -> found
        }
    }

    /** The brands or the promotion types of a category's products, as the filter lists them. */
    private fun filterOptions(storeId: String, kind: String, categoryId: String?) = JsonArray().apply {
        val found = inCategory(storeId, categoryId)
        if (kind == "brands") found.mapNotNull { it.str("brand_id") }.distinct()
            .forEach { id -> add(obj("id" to id, "name" to brands.first { it.str("id") == id }.str("title"))) }
        else found.map(::promotionOf).distinct().forEach { add(obj("id" to it, "name" to if (it == "discount") "On offer" else "Regular price")) }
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

    private fun product(storeId: String?, match: (JsonObject) -> Boolean) =
        products.firstOrNull { it.str("store_id") == storeId && match(it) } ?: throw Refusal(404, "Sorry, this product is not found")

    private fun favouriteIds(user: JsonObject) = user.getAsJsonArray("favourites")?.map { it.asString }.orEmpty()

    private fun favouriteJson(p: JsonObject, user: JsonObject) = productJson(p).apply {
        addProperty("is_favorite", if (favouriteIds(user).contains(p.str("id"))) 1 else 0)
        addProperty("is_available", if (p.get("quantity").asDouble > 0) 1 else 0)
    }

    /** The store's products that match, with the quantity the store holds of each. */
    private fun favouriteProducts(user: JsonObject, storeId: String, match: (JsonObject, JsonObject) -> Boolean) =
        favouriteList(user, products.filter { it.str("store_id") == storeId && match(it, user) })

    private fun favouriteList(user: JsonObject, found: List<JsonObject>) =
        obj("products" to found.map { favouriteJson(it, user) }, "quantities" to found.associate { it.str("id") to it.get("quantity").asDouble.toInt() })

    private fun updateFavourite(user: JsonObject, p: JsonObject, favourite: Boolean): JsonElement {
        val ids = favouriteIds(user).toMutableList().apply { remove(p.str("id")); if (favourite) add(p.str("id")!!) }
        user.add("favourites", gson.toJsonTree(ids))
        return obj("is_favorite" to if (favourite) 1 else 0)
    }

    /** A catalogue product as the app's Product reads it; a weighed one is added a quarter kilo at a time. */
    private fun productJson(p: JsonObject): JsonObject {
        val weighed = p.get("is_weight").asBoolean
        val offer = p.get("offer_price").takeUnless { it.isJsonNull }?.asDouble
        val images = p.getAsJsonArray("images")
        return obj(
            "pro_id" to p.str("id"), "store_id" to p.str("store_id"), "title" to p.str("name"), "category_id" to p.str("category_id"),
            "brand" to brands.firstOrNull { it.str("id") == p.str("brand_id") }?.str("title"),
            "price" to p.get("price").asDouble, "offer_price" to (offer ?: -1.0),
            "offer_percentage" to (offer?.let { Math.round((1 - it / p.get("price").asDouble) * 100).toInt() } ?: 0),
            "item_unit" to p.str("unit"), "is_measured" to (if (weighed) 1 else 0), "increasing_unit" to (if (weighed) 0.25 else 1.0),
            "min_order_quantity" to (if (weighed) 0.25 else 1.0), "max_order_quantity" to p.get("quantity").asDouble,
            "available" to (if (p.get("quantity").asDouble > 0) 1 else 0),
            "main_image" to images.firstOrNull()?.asString, "related_images" to images
        )
    }

    /**
     * The product with the others of its category, of its sister categories, and the store's offers; the sizes of its flavour
     * and its other flavours of its size among the products of its family (parent_product), and the bundles holding it.
     */
    private fun productDetails(p: JsonObject): JsonElement {
        val others = products.filter { it.str("store_id") == p.str("store_id") && it.str("id") != p.str("id") }
        val family = products.filter { p.str("parent_product") != null && it.str("store_id") == p.str("store_id") && it.str("parent_product") == p.str("parent_product") }
        val parent = catalogue.firstOrNull { it.str("id") == p.str("category_id") }?.str("parent_id")
        val sisters = catalogue.filter { parent != null && it.str("parent_id") == parent && it.str("id") != p.str("category_id") }.map { it.str("id") }
        fun list(items: List<JsonObject>) = JsonArray().apply { items.forEach { add(productJson(it)) } }
        return obj(
            "product" to productJson(p),
            "related" to list(others.filter { it.str("category_id") == p.str("category_id") }),
            "alternatives" to list(others.filter { it.str("category_id") in sisters }),
            "offers" to list(others.filter { !it.get("offer_price").isJsonNull }),
            "sizes" to list(family.filter { it.str("flavor") == p.str("flavor") }.sortedBy { it.get("size").asDouble }),
            "variations" to list(family.filter { it.str("flavor") != p.str("flavor") && it.get("size") == p.get("size") }),
            "bundles" to list(others.filter { bundle -> bundle.getAsJsonArray("bundle")?.any { it.asString == p.str("id") } == true })
        )
    }

    private val reports = mutableListOf<JsonObject>()

    /** A store's cart list priced: its products as the app's Product reads them, with their quantities, and the totals. */
    private fun pricedList(list: JsonObject): JsonObject? {
        val store = stores.firstOrNull { it.str("store_id") == list.str("store_id") } ?: return null
        val items = list.getAsJsonArray("list_items")?.map { it.asJsonObject }.orEmpty().mapNotNull { item ->
            products.firstOrNull { it.str("id") == item.str("product_id") && it.str("store_id") == store.str("store_id") }
                ?.let { productJson(it).apply { add("quantity", item.get("quantity")) } }
        }.ifEmpty { return null }
        val total = items.sumOf { (it.get("offer_price").asDouble.takeIf { o -> o > -1 } ?: it.get("price").asDouble) * it.get("quantity").asDouble }
        val original = items.sumOf { it.get("price").asDouble * it.get("quantity").asDouble }
        return obj("cart_id" to "C-${store.str("store_id")}", "store" to checkoutStore(store), "products" to items,
            "totals" to obj("total" to cents(total), "original_total" to cents(original), "discount" to cents(original - total)))
    }

    /** A store as the app's Store reads it in the carts and at the checkout. */
    private fun checkoutStore(store: JsonObject): JsonObject {
        val now = storeNow(store).toLocalTime()
        val open = !now.isBefore(LocalTime.parse(store.str("opens_at"))) && now.isBefore(LocalTime.parse(store.str("closes_at")))
        return obj("store_id" to store.str("store_id"), "name" to store.str("name"), "currency" to store.str("currency"),
            "latitude" to store.get("latitude"), "longitude" to store.get("longitude"), "is_open" to if (open) "open" else "closed",
            "need_delivery_address" to 1, "allow_replacements" to (store.get("allow_replacements")?.asInt ?: 1), "replacements_options_config" to replacementOptions,
            "min_order_price" to store.get("min_order_price"), "is_default" to store.get("is_default"),
            "enable_loyalty_rewards" to store.get("enable_loyalty_rewards"), "is_pre_order_payment_enabled" to store.get("is_pre_order_payment_enabled"))
    }

    private fun cents(amount: Double) = Math.round(amount * 100) / 100.0

    /**
     * What the order would be: its products at their prices (an offer unless the line declines it), the store's first slot
     * still open for the order (or the one asked for, which may be full), the delivery fee, a valid coupon's discount and, where the
     * store has loyalty rewards, the user's points (paying part of it if asked). An empty cart and an address the store does not
     * deliver to ("not_supported") are refused.
     */
    private fun checkout(owner: String, request: JsonObject): JsonObject {
        val store = storeOf(request.str("store_id"))
        val lines = request.getAsJsonArray("products")?.map { it.asJsonObject }.orEmpty().mapNotNull { line ->
            products.firstOrNull { it.str("id") == line.str("product_id") && it.str("store_id") == store.str("store_id") }?.let { it to line }
        }.ifEmpty { throw Refusal(400, "Your cart is empty") }
        val address = addressesOf(owner).firstOrNull { it.str("address_id") == request.str("address_id") }
        if (address != null && !delivers(store, address.str("latitude")!!.toDouble(), address.str("longitude")!!.toDouble()))
            throw Refusal(422, "not_supported")
        val subtotal = lines.sumOf { (p, line) ->
            val offer = p.get("offer_price").takeUnless { it.isJsonNull || line.get("no_offer")?.asBoolean == true }?.asDouble
            (offer ?: p.get("price").asDouble) * line.get("quantity").asDouble
        }
        val now = storeNow(store)
        val zone = ZoneId.of(store.str("time_zone"))
        val slotLength = store.get("slot_minutes").asLong
        val slots = slotStarts(store, now).filter { !it.isBefore(readyAt(store, now)) }.map { start ->
            obj("delivery_time_id" to slotId(store, start), "is_valid" to !full(store, start), "is_instant" to 0, "price" to store.get("delivery_fee").asDouble,
                "start_time" to start.atZone(zone).toEpochSecond(), "end_time" to start.plusMinutes(slotLength).atZone(zone).toEpochSecond(),
                "delivery_time" to start.atZone(zone).toEpochSecond(),
                "full_description" to "${start.toLocalDate()} ${start.toLocalTime()} - ${start.plusMinutes(slotLength).toLocalTime()}")
        }.toList()
        val coupon = request.str("coupon")?.let { couponOf(it, store) }?.takeIf { subtotal >= it.get("min_value").asDouble }
        val discount = coupon?.let { minOf(subtotal, it.get("amount").asDouble) } ?: 0.0
        val fee = store.get("delivery_fee").asDouble
        val points = if (store.get("enable_loyalty_rewards")?.asInt == 1) loyaltyBalance(owner).asJsonObject.get("points").asInt else null
        val paid = if (points != null && request.get("use_points")?.asInt == 1) minOf(subtotal - discount, points * loyalty.get("point_value").asDouble) else 0.0
        return obj("store" to store, "lines" to lines.map { (p, line) -> obj("product_id" to p.str("id"), "quantity" to line.get("quantity")) },
            "products" to lines.map { (p, line) ->
                productJson(p).apply {
                    if (line.get("no_offer")?.asBoolean == true) addProperty("offer_price", -1.0)
                    addProperty("offer_end_date", p.get("offer_hours_left")?.let { started + it.asLong * 3600 })
                }
            },
            "address" to address, "subtotal" to cents(subtotal), "discount" to cents(discount), "fee" to fee, "points" to points,
            "points_paid" to cents(paid), "total" to cents(subtotal - discount - paid + fee), "coupon" to coupon,
            "selected_slot" to slots.firstOrNull { it.str("delivery_time_id") == request.str("delivery_time_id") },
            "first_slot" to slots.firstOrNull { it.get("is_valid").asBoolean })
    }

    private fun preOrder(owner: String, request: JsonObject): JsonElement {
        val order = checkout(owner, request)
        val store = order.getAsJsonObject("store")
        val currency = store.str("currency")
        val summary = listOfNotNull(
            "Subtotal" to order.get("subtotal").asDouble, "Delivery" to order.get("fee").asDouble,
            ("Coupon" to -order.get("discount").asDouble).takeIf { it.second != 0.0 },
            ("Points" to -order.get("points_paid").asDouble).takeIf { it.second != 0.0 }, "Total" to order.get("total").asDouble
        ).map { (label, amount) -> obj("label" to label, "value" to "%s %.2f".format(currency, amount)) }
        val addresses = addressesOf(owner).map { address ->
            address.deepCopy().apply {
                addProperty("is_supported", if (delivers(store, address.str("latitude")!!.toDouble(), address.str("longitude")!!.toDouble())) 1 else 0)
            }
        }
        return obj("success" to true, "data" to obj(
            "addresses" to addresses, "order_details" to obj("store" to checkoutStore(store), "totals" to obj("subtotal" to order.get("subtotal")),
                "products" to order.get("products")),
            "summary" to obj("items" to summary, "points" to order.get("points").takeUnless { it.isJsonNull }?.asInt?.let {
                obj("count" to it, "amount" to cents(it * loyalty.get("point_value").asDouble), "label" to "Pay with your points")
            }), "payment_methods" to paymentMethods, "use_new_replacements" to false,
            "pre_payment_required" to 0, "selected_slot" to order.get("selected_slot"), "first_available_slot" to order.get("first_slot")
        ))
    }

    /** A coupon of the store; an unknown or expired code is refused. */
    private fun couponOf(code: String?, store: JsonObject): JsonObject {
        val coupon = coupons.firstOrNull { it.str("code").equals(code, ignoreCase = true) && it.str("store_id") == store.str("store_id") }
            ?.takeIf { it.get("expires").asLong > System.currentTimeMillis() } ?: throw Refusal(400, "This coupon is not valid")
        return obj("coupon_code" to coupon.str("code"), "coupon_name" to coupon.str("name"), "description" to coupon.str("name"),
            "min_value" to coupon.get("min_value"), "amount" to coupon.get("amount"),
            "coupon_value" to "%s %.2f".format(store.str("currency"), coupon.get("amount").asDouble))
    }

    /**
     * Places the order: checked and priced as its pre-order, in a slot still open, with a payment method (a store that takes
     * payment first has it paid on its payment page: the order waits unpaid); it joins the user's orders.
     */
    private fun addOrder(owner: String, body: JsonObject): JsonElement {
        val order = checkout(owner, body)
        val slot = (order.get("selected_slot")?.takeUnless { it.isJsonNull }?.takeIf { it.asJsonObject.get("is_valid").asBoolean }
            ?: throw Refusal(400, "This delivery time is no longer available")).asJsonObject
        val prepaid = order.getAsJsonObject("store").get("is_pre_order_payment_enabled")?.asInt == 1
        if (!prepaid && paymentMethods.none { it.asJsonObject.str("type") == body.str("payment_method") }) throw Refusal(400, "Choose a payment method")
        val address = order.get("address")?.takeUnless { it.isJsonNull }?.asJsonObject ?: throw Refusal(400, "Choose a delivery address")
        val id = "O${orders.size + 1}"
        orders.add(obj("id" to id, "user_id" to owner, "store_id" to order.getAsJsonObject("store").str("store_id"), "level" to "received",
            "time_slot" to slot.str("full_description"), "delivery_time_id" to slot.str("delivery_time_id"), "created" to System.currentTimeMillis(),
            "latitude" to address.str("latitude")!!.toDouble(), "longitude" to address.str("longitude")!!.toDouble(),
            "items" to order.get("lines"), "payment_method" to body.str("payment_method"), "coupon" to order.get("coupon").takeUnless { it.isJsonNull }?.asJsonObject?.str("coupon_code"),
            "notes" to body.str("notes"), "replacement_type" to body.get("replacement_type"), "use_points" to body.get("use_points"),
            "payment_status" to if (prepaid) "not_paid" else null))
        return obj("success" to true, "result" to obj("order_id" to id, "total_price" to order.get("total"), "delivery_fees" to order.get("fee"),
            "is_instant" to 0, "is_pre_paid_order" to prepaid, "payment_link" to if (prepaid) "https://pay.nanamarket.example/orders/$id" else null,
            "success_title" to "Your order was placed",
            "success_description" to "It will be delivered ${slot.str("full_description")}"))
    }

    /** Completes a signed-in user's registration with a name of two words and, if given, a valid email. */
    private fun register(user: JsonObject, body: JsonObject): JsonElement {
        val name = body.str("name")?.trim().orEmpty()
        if (name.split(Regex("\\s+")).size < 2) throw Refusal(400, "Enter your first and second name")
        val email = body.str("email")?.trim().orEmpty()
        if (email.isNotEmpty() && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw Refusal(400, "Enter a valid email")
        user.addProperty("name", name)
        if (email.isNotEmpty()) user.addProperty("email", email)
        return obj("token" to jwt(user.str("id")!!), "userId" to user.str("id"), "image" to user.str("image").orEmpty(), "name" to name)
    }

    private fun reportProduct(owner: String, body: JsonObject): JsonElement {
        val text = body.str("text")?.trim().orEmpty().ifEmpty { throw Refusal(400, "Tell us what is wrong with the product") }
        val p = product(body.str("store_id")) { it.str("id") == body.str("product_id") }
        reports.add(obj("user_id" to owner, "product_id" to p.str("id"), "text" to text))
        return obj("message" to "Thank you, your report on ${p.str("name")} was sent")
    }

    /** Saves the given name, e-mail, picture and language; a profile needs a name. */
    private fun updateProfile(user: JsonObject, body: JsonObject): JsonElement {
        if (body.str("name").isNullOrBlank()) throw Refusal(400, "Enter your name")
        listOf("name", "email", "image", "language").forEach { name -> body.get(name)?.let { user.add(name, it) } }
        return user.only("name", "email", "image", "language")
    }

    /** The device must be verified again at its next login. */
    private fun logout(body: JsonObject): JsonElement {
        devices.firstOrNull { it.str("device_id") == body.str("device_id") }?.addProperty("verified", false)
        return obj("error" to obj("message" to "You are signed out"))
    }

    /** Each kind of notification, on ("1") or off ("0"): the user's choice, else its default. */
    private fun notifications(user: JsonObject) = obj("success" to true, "data" to obj("items" to notificationTypes.map { type ->
        obj("type" to type.str("type"), "title" to type.str("title"),
            "status" to (notificationSettings[user.str("id")!! to type.str("type")!!] ?: type.str("default")))
    }))

    private fun setNotification(user: JsonObject, body: JsonObject): JsonElement {
        val type = notificationTypes.firstOrNull { it.str("type") == body.str("type") } ?: throw Refusal(404, "No such notification")
        val status = body.str("status")?.takeIf { it == "0" || it == "1" } ?: throw Refusal(400, "The status is 0 or 1")
        notificationSettings[user.str("id")!! to type.str("type")!!] = status
        return obj("success" to true)
    }

    /** Membership is active once the user has had an order delivered; the referral code is made from the name and id; the referrer is the user who referred this one. */
    private fun membership(user: JsonObject): JsonElement {
        val active = orders.any { it.str("user_id") == user.str("id") && it.str("level") == "delivered" }
        val code = (user.str("name").orEmpty().substringBefore(" ").uppercase() + user.str("id")).takeIf { active }
        val referrer = users.firstOrNull { it.str("id") == user.str("referred_by") }
        return obj("success" to true, "data" to obj("status" to if (active) "Active" else "Inactive", "referral_code" to code, "promo_code" to code,
            "referrer_name" to referrer?.str("name"), "referrer_phone" to referrer?.str("mobile"), "referrer_email" to referrer?.str("email")))
    }

    /** The user's coupons that have not expired. */
    private fun couponCount(user: JsonObject) = user.getAsJsonArray("coupons")?.count { code ->
        coupons.any { it.str("code") == code.asString && it.get("expires").asLong > System.currentTimeMillis() }
    } ?: 0

    /** The question groups (those about active orders only while the user has one) and the user's orders, newest first. */
    private fun helpCenter(owner: String): JsonElement {
        val own = orders.filter { it.str("user_id") == owner }.sortedByDescending { it.get("created").asLong }
        val active = own.any { it.str("level") != "delivered" }
        return obj(
            "groups" to helpGroups.filter { active || !it.get("is_active_orders").asBoolean }
                .map { it.only("id", "name", "is_long_answer", "is_active_orders") },
            "orders" to own.map { order ->
                obj("id" to order.str("id"), "store_name" to stores.firstOrNull { it.str("store_id") == order.str("store_id") }?.str("name"))
            }
        )
    }

    private fun groupQuestions(id: String): JsonElement =
        (helpGroups.firstOrNull { it.str("id") == id } ?: throw Refusal(404, "No such question group")).get("questions")

    /** The announcements whose area holds the point, newest first. */
    private fun nearbyAnnouncements(latitude: Double, longitude: Double) = JsonArray().apply {
        announcements.filter { km(latitude, longitude, it.get("latitude").asDouble, it.get("longitude").asDouble) <= it.get("radius_km").asDouble }
            .sortedByDescending { it.str("date") }.forEach { add(it.only("id", "title", "body", "date")) }
    }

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

    /** A page of the user's favourite applets, newest first. */
    private fun favoriteApplets(user: String, body: JsonObject): JsonObject {
        val mine = favorites.filter { it.str("user_id") == user }.sortedByDescending { it.get("create_time").asLong }
        val size = body.get("pageSize")?.asInt ?: 20
        val page = mine.drop(((body.get("pageNo")?.asInt ?: 1) - 1) * size).take(size)
        return obj("apiServer" to body.str("apiServer"), "total" to mine.size, "list" to JsonArray().apply {
            page.forEach { add(obj("currentUserId" to user, "appId" to it.str("app_id"), "name" to it.str("name"),
                "logo" to it.str("logo"), "createTime" to it.get("create_time"))) }
        })
    }

    private val applets = seed.getAsJsonArray("applets").map { it.asJsonObject }
    private val frameworks = seed.getAsJsonArray("applet_frameworks").map { it.asJsonObject }

    /** The store's applet of the id and type asked for (a release where no type is named). */
    private fun storeApplet(body: JsonObject) = applets.firstOrNull {
        it.str("id") == body.str("appId") && it.str("type") == (body.str("appType") ?: "release")
    } ?: throw Refusal(404, "No such applet: ${body.str("appId")}")

    /** The applet's published version, number and package checksum. */
    private fun appletInfo(body: JsonObject) = storeApplet(body).let {
        obj("id" to it.str("id"), "appletType" to it.str("type"), "version" to it.str("version"),
            "sequence" to it.get("sequence").asInt, "md5" to it.str("md5"))
    }

    /** The framework the applet's published version names, else the newest one. */
    private fun frameworkInfo(body: JsonObject): JsonObject {
        fun number(version: String?) = version.orEmpty().split(".").map { it.toIntOrNull() ?: 0 }
        val wanted = storeApplet(body).str("framework_version")
        val framework = frameworks.firstOrNull { it.str("version") == wanted }
            ?: frameworks.maxWithOrNull { a, b -> number(a.str("version")).zip(number(b.str("version"))).map { (x, y) -> x - y }.firstOrNull { it != 0 } ?: 0 }
            ?: throw Refusal(404, "No framework")
        return obj("version" to framework.str("version"), "downMd5" to framework.str("down_md5"), "ftpkgSha256" to framework.str("ftpkg_sha256"))
    }

    private val netDiskSlices = HashMap<String, java.util.TreeMap<Int, ByteArray>>()
    private val netDiskFiles = HashMap<String, ByteArray>()

    /** A file on the net disk by its id. */
    @Synchronized
    fun netDiskFile(id: String): ByteArray? = netDiskFiles[id]

    /** Keeps a slice; with all of them in, the file is stored under an id from its digest and its path answered. */
    private fun netDiskSlice(body: JsonObject): JsonObject {
        val count = body.get("sliceCount")?.asInt ?: throw Refusal(400, "No sliceCount")
        val origin = body.str("originId") ?: throw Refusal(400, "No originId")
        val slices = netDiskSlices.getOrPut(origin) { java.util.TreeMap() }
        slices[body.get("sliceTurn").asInt] = Base64.getDecoder().decode(body.str("file") ?: throw Refusal(400, "No file"))
        if (slices.size < maxOf(count, 1)) return obj("sliceTurn" to slices.lastKey())
        netDiskSlices.remove(origin)
        val file = slices.values.fold(ByteArray(0)) { all, slice -> all + slice }
        val id = java.security.MessageDigest.getInstance("SHA-256").digest(file).joinToString("") { "%02x".format(it) }.take(24)
        netDiskFiles[id] = file
        return obj("path" to "/netdisk/files/$id")
    }

    private val feedbacks = mutableListOf<JsonObject>()

    /** The feedback users have submitted, oldest first. */
    @Synchronized
    fun feedbacks(): List<JsonObject> = feedbacks.toList()

    /** Keeps a feedback whose applet is named and whose pictures are net disk files; answers its number. */
    private fun addFeedback(body: JsonObject): JsonObject {
        if (body.str("appId").isNullOrEmpty()) throw Refusal(400, "No appId")
        body.str("imageUrls").orEmpty().split(",").filter { it.isNotEmpty() }
            .forEach { if (netDiskFiles[it] == null) throw Refusal(404, "No file $it") }
        feedbacks += body
        return obj("id" to feedbacks.size)
    }

    private val reportEvents = mutableListOf<JsonObject>()

    /** The applet events reported, oldest first. */
    @Synchronized
    fun reportEvents(): List<JsonObject> = reportEvents.toList()

    /** Keeps a report's events, each of a type and an applet; answers how many it holds of each applet. */
    private fun addReportEvents(body: JsonObject): JsonObject {
        val events = body.getAsJsonArray("events")?.map { it.asJsonObject } ?: throw Refusal(400, "No events")
        events.forEach { if (it.str("event_type").isNullOrEmpty() || it.str("applet_id").isNullOrEmpty()) throw Refusal(400, "An event without its type or applet") }
        reportEvents += events
        return JsonObject().apply {
            events.mapNotNull { it.str("applet_id") }.distinct().forEach { id -> addProperty(id, reportEvents.count { it.str("applet_id") == id }) }
        }
    }

    /** A multipart form's parts by name: JSON values as they are, files in Base64. */
    private fun formParts(bytes: ByteArray, boundary: String) = JsonObject().apply {
        val text = String(bytes, Charsets.ISO_8859_1)
        text.split("--$boundary").filter { "\r\n\r\n" in it }.forEach { part ->
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            if ("filename=" in head) addProperty(name, Base64.getEncoder().encodeToString(content))
            else add(name, JsonParser.parseString(String(content, Charsets.UTF_8)))
        }
    }

    /** How long an applet user's crypto key is valid. */
    var userKeyLifetimeMs = 3_600_000L
    private val userKeyVersions = HashMap<String, Long>()

    /** A new key for the applet's user (by id or encrypted id), one version on from the last. */
    private fun userCryptoKey(body: JsonObject): JsonObject {
        val user = body.str("userId")?.takeIf { it.isNotEmpty() } ?: body.str("encryptedUserId") ?: throw Refusal(400, "No user")
        val id = "${body.str("appId") ?: throw Refusal(400, "No appId")}/$user"
        val version = (userKeyVersions[id] ?: 0) + 1
        userKeyVersions[id] = version
        fun hex() = ByteArray(16).also { java.security.SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        return obj("encryptKey" to hex(), "iv" to hex(), "version" to version, "expireTime" to System.currentTimeMillis() + userKeyLifetimeMs)
    }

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
        private val CATEGORY_PRODUCTS = Regex("stores/([^/]+)/category-products")
        private val FILTER_OPTIONS = Regex("stores/([^/]+)/filter-(brands|types)")
        private val TIME_SLOT = Regex("stores/([^/]+)/first-time-slot")
        private val ORDER = Regex("orders/([^/]+)/products")
        private const val SEARCH_MINUTES = 5
        private val STATUS_CODES = mapOf("Confirmed" to 0, "Shopping" to 4, "Delivering" to 1, "Delivered" to 2, "Canceled" to 3)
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
