/*
 * Turns the system-config request into an Outcome instead of throwing.
 */
package xx

import java.io.IOException
import javax.inject.Inject
import nana.client.network.internal.HttpException
import outcome.Outcome
import r9.AuthApi
import wx.CachedConfig

/** The backend's system config; a failed connection is an HttpException.NetworkException with its cause. */
class FetchSystemConfigUseCase @Inject constructor(private val api: AuthApi) {
    suspend fun execute(params: Unit): Outcome<CachedConfig> =
        try {
            // A reply without config throws here, so the generic catch below reports it as a
            // Failure.
            Outcome.Success(api.fetchSystemConfig().config ?: throw IllegalStateException("No system config"))
        } catch (e: IOException) {
            Outcome.Failure(e as? HttpException ?: HttpException.NetworkException(e))
        } catch (e: Exception) {
            // Every other exception also ends as a Failure.
            Outcome.Failure(e)
        }
}
