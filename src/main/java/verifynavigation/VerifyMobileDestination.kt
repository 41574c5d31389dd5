/*
 * Builds and reads the verify-mobile route. navigate serializes the user and auth to JSON and
 * URI-encodes each one into the route's query. arguments declares both as string arguments, and
 * getUser and getAuth decode them back from the back stack entry.
 */
package verifynavigation

import android.net.Uri
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import androidx.navigation.navArgument
import kotlinx.serialization.json.Json
import nana.client.auth.boundaries.model.Auth
import nana.client.userData.boundaries.model.User

/** The verify route, "verifyMobileScreen?user={user}&auth={auth}": the user and session to verify, as JSON. */
object VerifyMobileDestination {
    fun arguments(): List<NamedNavArgument> = listOf(
        navArgument("user") { type = NavType.StringType },
        navArgument("auth") { type = NavType.StringType },
    )

    /**
     * The !! throws when the entry has no arguments or no "user" string, and malformed JSON makes
     * decodeFromString throw; getAuth below behaves the same for "auth".
     */
    fun getUser(entry: NavBackStackEntry): User = Json.decodeFromString(User.serializer(), entry.arguments?.getString("user")!!)

    fun getAuth(entry: NavBackStackEntry): Auth = Json.decodeFromString(Auth.serializer(), entry.arguments?.getString("auth")!!)

    fun navigate(navController: NavHostController, user: User, auth: Auth, builder: NavOptionsBuilder.() -> Unit) {
        // Encoding keeps JSON's quotes, braces and any & or ? inside a value from breaking the
        // route's query.
        val userJson = Uri.encode(Json.encodeToString(User.serializer(), user))
        val authJson = Uri.encode(Json.encodeToString(Auth.serializer(), auth))
        navController.navigate("verifyMobileScreen?user=$userJson&auth=$authJson", builder)
    }
}
