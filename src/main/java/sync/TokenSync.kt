/*
 * Builds the API from the app-wide Retrofit, which it gets through a Hilt entry point instead of
 * injection. It posts the token on an IO thread. Success sets needUpdateFcmToken to false; a
 * failure only writes a log line, so the flag keeps its old value.
 */
package sync

import android.content.Context
import com.norlaria.nanamarket.AppController
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import logging.Logger
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

/** Uploads a new push token to the backend; the needUpdateFcmToken flag clears once it is sent. */
object TokenSync {
    /**
     * Retrofit resolves the relative path against its base URL, and the body is a single "token"
     * entry.
     */
    interface TokenApi {
        @POST("user/push-token")
        fun upload(@Body body: Map<String, String?>): Completable
    }

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface TokenSyncEntryPoint {
        fun retrofit(): Retrofit
    }

    @JvmStatic
    fun sync(context: Context, token: String) {
        // The application context is passed, so the lookup reaches the singleton component
        // whatever kind of context the caller hands in.
        val retrofit = EntryPointAccessors.fromApplication(context.applicationContext, TokenSyncEntryPoint::class.java).retrofit()
        retrofit.create(TokenApi::class.java)
            .upload(mapOf("token" to token))
            .subscribeOn(Schedulers.io())
            .subscribe(
                { AppController.preferences.edit().putBoolean("needUpdateFcmToken", false).apply() },
                { Logger.log("TokenSync failed: " + it.message) }
            )
    }
}
