package layerview

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.fentavio.peltedor.data.PeltedorLayerItem

/**
 * A story layer's view: bound to its item, laid out in the safe frame, then animated in. [onLayerLoaded]
 * hears when its content (a font, an image) is ready.
 */
abstract class StorylyLayerView(context: Context) : FrameLayout(context) {
    lateinit var peltedorLayerItem: PeltedorLayerItem

    open var animatableTextViews: MutableList<View>? = null

    var onLayerLoaded: () -> Unit = {}

    abstract fun bindLayer(peltedorLayerItem: PeltedorLayerItem)

    abstract fun applySafeFrame(safeFrame: SafeFrame)

    abstract fun startAnimation()

    abstract fun clearContent()

    protected fun onLayerLoad() = onLayerLoaded()

    /** Places the layer at x, y percent of the safe frame that starts at safeX, safeY. */
    protected fun applyPosition(params: LayoutParams, x: Float, y: Float, safeX: Float, safeY: Float) {
        val parentWidth = params.width * 100 / peltedorLayerItem.width
        val parentHeight = params.height * 100 / peltedorLayerItem.height
        params.leftMargin = (safeX + parentWidth * x / 100).toInt()
        params.topMargin = (safeY + parentHeight * y / 100).toInt()
    }

    /** Fades the view in after [delay] ms (at once when null). */
    protected fun animateView(view: View, delay: Long?) {
        view.alpha = 0f
        view.animate().alpha(1f).setStartDelay(delay ?: 0).setDuration(300).start()
    }
}
