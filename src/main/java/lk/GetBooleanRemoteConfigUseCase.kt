package lk

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import javax.inject.Inject

/** A remote config flag (remote_config_defaults.xml holds the defaults). */
class GetBooleanRemoteConfigUseCase @Inject constructor() {
    operator fun invoke(key: String): Boolean = FirebaseRemoteConfig.getInstance().getBoolean(key)
}

/** Whether a placed order may still be edited. */
fun GetBooleanRemoteConfigUseCase.isEnabled(): Boolean = this("edit_order_enabled")
