/*
 * Wraps Compose content in MaterialTheme with a light palette that sets only primary,
 * primaryVariant and secondary; every other colour keeps its lightColors default.
 */
package theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The app's colours for its Compose screens. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colors = lightColors(primary = Color(0xFF0B8A4C), primaryVariant = Color(0xFF076B3A), secondary = Color(0xFFF5A623)),
        content = content
    )
}
