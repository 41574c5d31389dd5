package utils

import android.view.animation.Interpolator
import kotlin.math.cos
import kotlin.math.exp

/** A spring that overshoots and settles: the larger [frequency], the more bounces; [amplitude] sets how slowly they die out. */
class BounceInterpolator(private val amplitude: Double, private val frequency: Double) : Interpolator {
    override fun getInterpolation(time: Float): Float =
        (-1 * exp(-time / amplitude) * cos(frequency * time) + 1).toFloat()
}
