package com.fentavio.peltedor.util.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/** One piece of a counter layer: a strip of lines that rolls to its value inside a one-line window. */
class CounterView(context: Context) : FrameLayout(context) {
    var isDigitsOnly = false

    val textView = TextView(context)

    init {
        clipChildren = true
    }

    fun createAnimator(view: View, property: String, values: List<Float>, duration: Long, interpolator: TimeInterpolator): Animator =
        ObjectAnimator.ofFloat(view, property, *values.toFloatArray()).also {
            it.duration = duration
            it.interpolator = interpolator
        }
}
