package remoteconfig

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.login.LaunchMode
import com.norlaria.nanamarket.login.LoginMode
import dagger.hilt.android.qualifiers.ApplicationContext
import events.RemoteConfigReadyEvent
import javax.inject.Inject
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus

/**
 * Fetches and activates the remote config, applies the login and launch modes and the store page's
 * variant (supportPhone) it holds, then tells the splash: configReadyLiveData and RemoteConfigReadyEvent.
 */
class FetchRemoteConfigUseCase @Inject constructor(@ApplicationContext private val context: Context) {

    suspend operator fun invoke() {
        val config = FirebaseRemoteConfig.getInstance()
        config.setDefaultsAsync(context, R.xml.remote_config_defaults)
        suspendCancellableCoroutine { continuation ->
            // A direct executor: the fetch completes on the calling thread, whichever it is.
            config.fetchAndActivate().addOnCompleteListener({ it.run() }) { continuation.resume(Unit) {} }
        }
        AppController.loginMode = enumValueOrNull<LoginMode>(config.getString("login_mode")) ?: LoginMode.Normal
        AppController.launchMode = enumValueOrNull<LaunchMode>(config.getString("launch_mode")) ?: LaunchMode.Normal
        AppController.supportPhone = config.getString("support_phone")
        AppController.configReadyLiveData.postValue(true)
        EventBus.getDefault().post(RemoteConfigReadyEvent())
    }

    private inline fun <reified T : Enum<T>> enumValueOrNull(name: String): T? =
        enumValues<T>().firstOrNull { it.name.equals(name, ignoreCase = true) }
}
