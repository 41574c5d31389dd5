/*
 * Extensions for views and text views: finding a view's offset inside a chosen ancestor, rounding
 * a view's outline, measuring how many lines a TextView's text takes at a given width, finding the
 * cursor's line, and keeping one remembered delayed runnable per view. The offset functions
 * recurse up the parent chain. Line measurement builds a StaticLayout from the TextView's own text
 * settings. The delayed-run pair shares state through a view tag, so cancelling finds only
 * runnables posted by postDelayWithRemember.
 */
package com.syvonix.lib.applet.modules.ext

import android.annotation.TargetApi
import android.graphics.Outline
import android.graphics.Point
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import com.syvonix.lib.applet.R

/**
 * Adds each level's left up to the ancestor with parentId: a view at 10 inside a container at 20
 * inside the target gives 30. If no ancestor matches, the sum runs to the top View of the
 * hierarchy. Scroll and translation are not included.
 */
internal fun View.getRelativeLeftTo(parentId: Int): Int {
    return if (parent is View) {
        val parentView = parent as View
        if (parentView.id == parentId)
            left
        else
            left + parentView.getRelativeLeftTo(parentId)
    } else {
        left
    }
}

internal fun View.getRelativePositionTo(parentId: Int): Point {
    return Point(getRelativeLeftTo(parentId), getRelativeTopTo(parentId))
}

internal fun View.getRelativeTopTo(parentId: Int): Int {
    return if (parent is View) {
        val parentView = parent as View
        if (parentView.id == parentId)
            top
        else
            top + parentView.getRelativeTopTo(parentId)
    } else {
        top
    }
}

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

@TargetApi(Build.VERSION_CODES.M)
private fun TextView.buildStaticLayoutWithBuilder(width: Int): StaticLayout {
    // Settings mirror the TextView: a maxLines of -1 becomes unlimited, so the measured layout
    // matches what the view would draw.
    val builder = StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
        .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
        .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
        .setIncludePad(includeFontPadding)
        .setBreakStrategy(breakStrategy)
        .setHyphenationFrequency(hyphenationFrequency)
        .setMaxLines(if (maxLines == -1) Int.MAX_VALUE else maxLines)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        builder.setJustificationMode(justificationMode);
    }

    // Ellipsizing is applied only when the TextView has no key listener.
    if (ellipsize != null && keyListener == null) {
        builder.setEllipsize(ellipsize).setEllipsizedWidth(width);
    }

    return builder.build()
}

private fun TextView.createStaticLayout(width: Int): StaticLayout {
    return StaticLayout(
        text,
        0,
        text.length,
        paint,
        width,
        Layout.Alignment.ALIGN_NORMAL,
        lineSpacingMultiplier,
        lineSpacingExtra,
        includeFontPadding,
        ellipsize,
        width
    )
}

/**
 * 获得光标所在的行数
 */
internal fun TextView.getCursorLine(): Int {
    val currentSelectIndex = selectionStart
    // With no selection, or before the TextView has a layout, the result is -1.
    if (currentSelectIndex == -1) {
        return -1
    }
    val layout = layout

    return if (layout == null) {
        -1
    } else {
        // The result is 1-based: an offset on the third line gives 3.
        val cursorLine = layout.getLineForOffset(currentSelectIndex) + 1//光标所在的行数，行数从0开始
        cursorLine
    }
}

fun View.setViewRadius(radius: Float) {
    this.clipToOutline = true
    this.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The bounds are read from the view each time the outline is queried, so the rounded
            // clip follows later size changes.
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
}

internal fun TextView.getTextLineCount(width: Int): Int {
    // Compound paddings are subtracted so the layout gets only the width available to the text
    // itself.
    val layout =
        buildStaticLayoutWithBuilder(width - compoundPaddingLeft - compoundPaddingRight)
    val lineCount: Int = layout.lineCount
    // Returns the smaller of maxLines and the laid-out line count.
    return if (maxLines <= lineCount) maxLines else lineCount
}

internal fun View.postDelayWithRemember(delayMillis: Long, callback: Runnable) {
    // Cancelling first keeps at most one remembered runnable pending for this view.
    cancelRememberedPostDelayed()

    val runnable = object : Runnable {
        override fun run() {
            // The tag is cleared before the callback runs, so the callback can post a new
            // remembered runnable without it being removed.
            setTag(R.id.fin_applet_delay_runnable, null)
            callback.run()
        }
    }
    setTag(R.id.fin_applet_delay_runnable, runnable)
    postDelayed(runnable, delayMillis)
}

internal fun View.cancelRememberedPostDelayed() {
    // If nothing is remembered, this returns without doing anything.
    val lastRunnable = getTag(R.id.fin_applet_delay_runnable) as? Runnable ?: return
    removeCallbacks(lastRunnable)
    setTag(R.id.fin_applet_delay_runnable, null)
}
