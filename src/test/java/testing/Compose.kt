package testing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Compose nodes on screen: the activity's and those of the dialogs it shows. */
private fun nodes(activity: Activity): List<SemanticsNode> {
    fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
    fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
    val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
    return windows.flatMap(::roots).flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
}

private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
    listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

/** The texts the Compose screens show. */
fun composeTexts(activity: Activity): List<String> = nodes(activity).flatMap { it.texts() }

/** The direction the node that shows [text] is laid out in (right to left in Arabic). */
fun composeLayoutDirection(activity: Activity, text: String) = nodes(activity).first { text in it.texts() }.layoutInfo.layoutDirection

/** Taps the clickable that holds [text]. */
fun clickText(activity: Activity, text: String) {
    val node = nodes(activity).first { text in it.texts() }
    generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
}

/** Types [text] into the field that shows [label]. */
fun typeInto(activity: Activity, label: String, text: String) {
    val node = nodes(activity).first { label in it.texts() }
    generateSequence(node) { it.parent }.first { SemanticsActions.SetText in it.config }
        .config[SemanticsActions.SetText].action!!(androidx.compose.ui.text.AnnotatedString(text))
}

/** Runs frames and the main looper while the backend stand-in answers, until [done] holds (8 s at most). */
fun awaitCompose(done: () -> Boolean) {
    repeat(80) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(100)
    }
}
