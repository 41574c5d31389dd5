package remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import javax.inject.Inject

/**
 * The remote config's default distance, which decides whether "Grocery Modern" stores are asked for
 * by branch; -1 when the config holds none.
 */
class GetDoubleRemoteConfigUseCase @Inject constructor() {
    operator fun invoke(): Double =
        FirebaseRemoteConfig.getInstance().getString(DEFAULT_DISTANCE).toDoubleOrNull() ?: -1.0

    private companion object {
        const val DEFAULT_DISTANCE = "default_distance"
    }
}

suspend fun getDoubleValue(useCase: GetDoubleRemoteConfigUseCase): Double = useCase()
