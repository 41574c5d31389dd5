/*
 * Checks that FetchRemoteConfigUseCase sets AppController's login mode, launch mode and support
 * phone from the config, marks the config as ready, and posts RemoteConfigReadyEvent. The test
 * registers itself on the default EventBus only for the fetch, counting events in onReady. It then
 * idles the main looper before reading the values, so anything posted to the main thread has
 * arrived.
 */
package remoteconfig

import android.os.Looper
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.login.LaunchMode
import com.norlaria.nanamarket.login.LoginMode
import events.RemoteConfigReadyEvent
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start's first step: the fetched remote config sets the modes and tells the splash it is ready. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigStartsSplashTest {
    /**
     * Counts RemoteConfigReadyEvent deliveries to this instance while it is registered.
     */
    private var events = 0

    @Subscribe
    fun onReady(event: RemoteConfigReadyEvent) {
        events++
    }

    @Test
    fun fetchedConfigSetsModesAndSignalsReady() {
        // Starts from values other than the expected ones, so the assertions can only pass if the
        // fetch changed them.
        AppController.loginMode = LoginMode.Delay
        AppController.launchMode = LaunchMode.Delay
        AppController.supportPhone = null
        EventBus.getDefault().register(this)
        try {
            runBlocking { FetchRemoteConfigUseCase(RuntimeEnvironment.getApplication())() }
        } finally {
            // Unregisters even if the fetch throws, so a failed run leaves no subscriber on the
            // shared EventBus.
            EventBus.getDefault().unregister(this)
        }
        // Runs what is queued on the main thread, such as a LiveData value posted during the
        // fetch, before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginMode.Normal, AppController.loginMode)
        assertEquals(LaunchMode.Normal, AppController.launchMode)
        assertEquals("A", AppController.supportPhone)
        assertEquals(true, AppController.configReadyLiveData.value)
        // At least one event is required; more are accepted.
        assertTrue(events >= 1)
    }
}
