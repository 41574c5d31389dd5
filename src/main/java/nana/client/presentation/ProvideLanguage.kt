package nana.client.presentation

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import java.util.Locale

/** Shows [content] in [language]: its resources, and right to left where the language is. */
@Composable
fun ProvideLanguage(language: String, context: Context, content: @Composable () -> Unit) {
    val configuration = remember(language) {
        Configuration(context.resources.configuration).apply { setLocale(Locale(language)) }
    }
    // Still the activity underneath (view models and screens look it up), with the language's resources.
    val localized = remember(configuration) {
        val resources = context.createConfigurationContext(configuration).resources
        object : ContextWrapper(context) {
            override fun getResources(): Resources = resources
        }
    }
    val direction = if (configuration.layoutDirection == android.view.View.LAYOUT_DIRECTION_RTL) LayoutDirection.Rtl else LayoutDirection.Ltr
    CompositionLocalProvider(
        LocalContext provides localized,
        LocalConfiguration provides configuration,
        LocalLayoutDirection provides direction,
        content = content
    )
}
