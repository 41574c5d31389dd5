/*
 * Runs the sign-in flow inside one Compose navigation graph. onCreate reads the launch intent and
 * the current language, then builds a NavHost that starts on the login screen unless the intent
 * names another route. After login, a remote-config check sends the user either to the in-graph
 * mobile verification screen or to ActivationActivity. Successful verification leads back to the
 * login route. Intent extras and the intent action also supply a prefilled mobile number, a
 * skip-registration flag and an onboarding image flag.
 */
package nana.client.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.core.view.WindowCompat
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.chat.CustomerSupportActivity
import com.norlaria.nanamarket.login.ActivationActivity
import com.google.accompanist.insets.ProvideWindowInsets
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import locale.LanguageResolver
import locale.LanguageFlow
import loginnavigation.LoginDestination
import loginui.LoginScreen
import nana.client.auth.boundaries.model.Auth
import nana.client.userData.boundaries.model.User
import com.norlaria.nanamarket.WebViewActivity
import navgraph.addCommonScreens
import remoteconfig.GetStringRemoteConfig
import remoteconfig.getVerificationVariant
import sa.pellario.home.presentation.HomeActivity
import theme.AppTheme
import verifynavigation.VerifyMobileDestination
import verifyui.VerifyMobileScreen

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var languageFlow: LanguageFlow

    @Inject
    lateinit var getStringRemoteConfigUseCase: GetStringRemoteConfig

    companion object DEFAULT_LAUNCHER {
        /**
         * onCreate reads this extra back as the NavHost start route. A null uri makes the graph
         * fall back to the login route, so any other uri must match a route registered in
         * showLoginNavHost.
         */
        fun createIntent(context: Context, uri: String?): Intent {
            return Intent(context, MainActivity::class.java).apply {
                putExtra("startDestinationRoute", uri)
            }
        }
    }

    @Composable
    private fun showLoginNavHost(navController: NavHostController, startDestinationRoute: String?) {
        // The scope is tied to this composable, so navigation launched from the login callback is
        // cancelled if the NavHost leaves composition.
        val coroutineScope = rememberCoroutineScope()
        NavHost(
            navController = navController,
            startDestination = startDestinationRoute ?: "loginScreen?MOBILE_NUMBER={MOBILE_NUMBER}"
        ) {
            addLoginScreen(coroutineScope, navController)
            addVerifyMobileScreen(navController)
            // The shared screens get a back action that goes through the activity's onBackPressed.
            addCommonScreens {
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is laid out behind the system bars; ProvideWindowInsets below then gives
        // composables the inset values they need to pad themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            val navController = rememberNavController()
            // Starts with the activity's current language until the flow emits
            val language by languageFlow().collectAsState(LanguageResolver.resolve(this))
            val startDestinationRoute = intent.getStringExtra("startDestinationRoute")
            ProvideLanguage(language, this) {
                ProvideWindowInsets {
                    AppTheme {
                        Scaffold {
                            showLoginNavHost(
                                navController = navController,
                                startDestinationRoute = startDestinationRoute
                            )
                        }
                    }
                }
            }
        }
    }

    private fun NavGraphBuilder.addLoginScreen(
        coroutineScope: CoroutineScope,
        navController: NavHostController
    ) {
        composable(
            "loginScreen?MOBILE_NUMBER={MOBILE_NUMBER}",
        ) {
            LoginScreen(
                onUserAuthenticated = { userAuth ->
                    coroutineScope.launch {
                        // This call runs in a coroutine because navigateToActivation suspends
                        // while it reads the remote config variant.
                        navigateToActivation(navController, userAuth)
                    }
                },
                onDefaultReturn = { HomeActivity.launch(this@MainActivity).also { finish() } },
                openTermAndConditions = { openWebView(getString(R.string.terms_and_conditions), it) },
                openPrivacyPolicy = { openWebView(getString(R.string.privacy_policy), it) },
                finish = { onBackPressed() },
                mobileNumber = resolveMobileNumber(it),
                skipUserNeedRegister = isSkipUserNeedRegister(),
                replaceOnboardingImages = shouldReplaceOnboardingImages()
            )
        }
    }

    private fun shouldReplaceOnboardingImages(): Boolean {
        return intent.getBooleanExtra("REPLACE_ONBOARDING_IMAGES_POSITION", false)
    }

    @Composable
    private fun resolveMobileNumber(it: NavBackStackEntry) =
        LoginDestination.getMobileNumber(it) ?: intent.getStringExtra("Mobile Number")

    private suspend fun navigateToActivation(
        navController: NavHostController,
        userAuth: Pair<User, Auth>,
    ) {
        if (shouldShowNewVerification()) {
            VerifyMobileDestination.navigate(navController, userAuth.first, userAuth.second) {
                // Popping inclusively removes the login entry, so back from verification does not
                // reopen login.
                popUpTo("loginScreen?MOBILE_NUMBER={MOBILE_NUMBER}") {
                    inclusive = true
                }
            }
        } else {
            // The older flow leaves this graph for a separate activity, and finish closes the
            // login host behind it.
            ActivationActivity.start2(this, true)
            finish()
        }
    }

    /**
     * Only an exact match of the action string enables the skip; a null action gives false.
     */
    private fun isSkipUserNeedRegister() = intent.action == "SKIP_USER_NEED_REGISTER"

    private fun NavGraphBuilder.addVerifyMobileScreen(navController: NavHostController) {
        composable(
            route = "verifyMobileScreen?user={user}&auth={auth}",
            arguments = VerifyMobileDestination.arguments()
        ) {
            VerifyMobileScreen(
                user = VerifyMobileDestination.getUser(it),
                auth = VerifyMobileDestination.getAuth(it),
                onSuccessVerification = {
                    LoginDestination.navigate(
                        navController,
                        it
                    ) {
                        popUpTo("verifyMobileScreen?user={user}&auth={auth}") {
                            inclusive = true
                        }
                    }
                },
                onDefaultReturn = { HomeActivity.launch(this@MainActivity).also { finish() } },
                onOpenSupportChat = { userId, firebaseToken ->
                    CustomerSupportActivity.open(this@MainActivity, userId, firebaseToken)
                },
            )
        }
    }

    /**
     * Callers pass a title from string resources and a url received from the login screen;
     * WebViewActivity runs as its own activity on top of this one.
     */
    private fun openWebView(title: String, url: String) {
        startActivity(
            WebViewActivity.newIntent(
                this,
                false,
                title,
                url,
                false
            )
        )
    }

    // The new verification flow is enabled when the remote config variant is "B"
    private suspend fun shouldShowNewVerification(): Boolean {
        // The comparison is exact and case-sensitive, so any other variant, including "b", keeps
        // the ActivationActivity path.
        return getVerificationVariant(getStringRemoteConfigUseCase) == "B"
    }
}
