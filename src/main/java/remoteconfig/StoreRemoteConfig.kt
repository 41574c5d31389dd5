package remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import javax.inject.Inject

/** A number from the activated remote config. */
class GetDoubleRemoteConfigUseCase @Inject constructor() {
    operator fun invoke(key: String): Double = FirebaseRemoteConfig.getInstance().getDouble(key)
}

/** A text from the activated remote config. */
class GetStringRemoteConfig @Inject constructor() {
    operator fun invoke(key: String): String = FirebaseRemoteConfig.getInstance().getString(key)
}

/** The share of a store's products that may be sold out before the store filters apply; -1 turns them off. */
fun readDoubleConfig(useCase: GetDoubleRemoteConfigUseCase): Double = useCase("max_sold_out_percent")

/** Where the store page puts its banners: "B" moves them below the categories. */
fun readStringConfig(useCase: GetStringRemoteConfig): String = useCase("store_banners_position")

/** The category pages' product list settings. */
fun getRemoteConfigValue(useCase: GetStringRemoteConfig): String = useCase("category_products_config")

fun loadRemoteConfigValues(useCase: GetStringRemoteConfig): String = getRemoteConfigValue(useCase)

/** The price that modern grocery stores' carts and orders send with their branch; -1 turns it off. */
fun GetDoubleRemoteConfigUseCase.getConfigValue(): Double = this("checkout_threshold")

fun GetDoubleRemoteConfigUseCase.getCheckoutThreshold(): Double = getConfigValue()
/** The mobile verification screen's variant: "B" is the Compose one, any other the activation screen. */
suspend fun getVerificationVariant(useCase: GetStringRemoteConfig): String = useCase("verification_variant")
