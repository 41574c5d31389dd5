/*
 * Renders one text layer of a story. `bindLayer` takes a `TextLayer`, sets the text, rotation and
 * font, and reports load. `applySafeFrame` sizes the layer from the safe frame, places the text in
 * a container, styles it and applies its background. `startAnimation` either animates the whole
 * layer or hides the text and rebuilds it as rows of separately animated pieces (lines, words,
 * letters or rolling counters) over the same spot. `textSize`, `lineHeight`, `margin`, `width` and
 * `height` are set in `applySafeFrame` and read by the layout builder and background helpers, so
 * `applySafeFrame` must run before `startAnimation`.
 */
package com.fentavio.peltedor.storylypresenter.storylylayer

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

import layerview.SafeFrame
import layerview.StorylyLayerView

import com.fentavio.peltedor.StoryGroupType
import com.fentavio.peltedor.config.PeltedorConfig
import com.fentavio.peltedor.config.styling.BackgroundStyle
import com.fentavio.peltedor.config.styling.TextDecorationType
import com.fentavio.peltedor.data.CountDirection
import com.fentavio.peltedor.data.PeltedorGroupItem
import com.fentavio.peltedor.data.PeltedorLayerItem
import com.fentavio.peltedor.data.TextAnimationType
import com.fentavio.peltedor.util.font.FontTextView
import com.fentavio.peltedor.util.ui.CounterView

import fonts.FontInfo

import l.B_2

import model.TextLayer

import textutils.LayerTextSpannable
import textutils.TextViewSetup

import viewutils.AccessibilityUtils
import viewutils.BackgroundDrawables
import viewutils.LayerAccessibilityDelegate

import kotlin.math.ceil
import kotlin.math.floor

/**
 * `storyGroup` only decides which font path `bindLayer` takes: moments groups read a custom font
 * from `peltedorConfig`, all others load a `FontInfo`.
 */
internal class TextLayerView(context: Context, private val peltedorConfig: PeltedorConfig, private val storyGroup: PeltedorGroupItem?) :
    StorylyLayerView(context) {

    /**
     * Indexed by the layer's `horizontalAlignment`, so only 0, 1 and 2 are valid; any other value
     * makes `get` throw.
     */
    private val textAlignments = listOf(View.TEXT_ALIGNMENT_GRAVITY, View.TEXT_ALIGNMENT_CENTER, View.TEXT_ALIGNMENT_VIEW_END)
    private val horizontalGravities = listOf(Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT)
    /**
     * Indexed by the layer's `verticalAlignment` in `applySafeFrame`, with the same 0..2 range as
     * the horizontal lists.
     */
    private var verticalGravities = listOf(Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM)

    /**
     * Assigned only in `bindLayer`, and only when the item holds a `TextLayer`; reading it earlier
     * throws.
     */
    private lateinit var peltedorLayer: TextLayer
    /**
     * Pixel sizes derived from the safe frame in `applySafeFrame`; they stay 0 until it runs.
     */
    private var textSize = 0f
    private var height = 0
    private var width = 0
    private var lineHeight = 0
    private var margin = 0
    /**
     * One entry per animated piece in reading order, filled by `buildTextLayout`; null before the
     * first build and after `clearContent`.
     */
    override var animatableTextViews: MutableList<View>? = null

    /**
     * Holds the main text view, the optional retro block and the animated overlay; its gravity is
     * set in `applySafeFrame`.
     */
    private val textContainer by lazy {
        FrameLayout(context).apply {
            isClickable = false
        }
    }

    /**
     * Hyphenation is off so the line breaks read from its layout match the words as written, since
     * `buildTextLayout` rebuilds the text from those lines.
     */
    private val textView by lazy {
        FontTextView(context, null).apply {
            setTextIsSelectable(false)
            TextViewSetup.configure(this)
            setHyphenationFrequency(0)
            isClickable = false
            setBackgroundColor(Color.TRANSPARENT)
            setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT)
            setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Solid block in the text colour. The background view is shifted right and down by `margin`
     * over it, so the block shows at the top and left edges.
     */
    private val retroBackground by lazy {
        View(context).apply {
            isClickable = false
        }
    }

    init {
        // accessibility
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES

        AccessibilityUtils.setDelegate(this, LayerAccessibilityDelegate())
    }

    /**
     * Counter pieces get their own roll and fade; all other pieces go to `animateView` with a
     * stagger of `index * delay`. Because `index` runs over the flat list of all lines, the ninth
     * piece with a letter delay of 50 starts 400 ms late.
     */
    private fun startAnimations(layerView: TextLayerView, delay: Long) {
        layerView.animatableTextViews?.forEachIndexed { index, view ->
            if (layerView.peltedorLayerItem.animation?.type == "counter") {
                if (view is CounterView) {
                    val countingDirection = layerView.peltedorLayerItem.animation?.countDirection
                    // Digit-only counters roll through their random digits in 1500 ms; other
                    // pieces only slide one line in 600 ms.
                    val animationLength = if (view.isDigitsOnly) {
                        1500L
                    } else {
                        600L
                    }

                    // Measuring with 0 specs (unspecified) gives the line count of the whole
                    // stacked text before it is laid out.
                    view.textView.measure(0, 0)
                    // With a line height of 40 and 9 stacked values this is 360, and the text view
                    // is given that full height.
                    val totalTextHeight = view.textView.lineHeight * view.textView.lineCount
                    view.addView(view.textView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, totalTextHeight))
                    val fromValue = if (countingDirection == CountDirection.Ascending) {
                        view.textView.lineHeight.toFloat()
                    } else {
                        -totalTextHeight.toFloat()
                    }
                    val toValue = if (countingDirection == CountDirection.Ascending) {
                        view.textView.lineHeight.toFloat() - totalTextHeight.toFloat()
                    } else {
                        0f
                    }

                    val translateYAnim = view.createAnimator(view.textView, "translationY", listOf(fromValue, toValue), animationLength, DecelerateInterpolator())
                    // Fades to the view's current alpha over half the roll time.
                    val fadeIn = view.createAnimator(view.textView, "alpha", listOf(0f, view.textView.alpha), animationLength / 2, DecelerateInterpolator())

                    AnimatorSet().also {
                        it.playTogether(listOf(translateYAnim, fadeIn))
                        it.start()
                    }
                }
            } else {
                layerView.animateView(view, index * delay)
            }
        }
    }

    /**
     * Builds the overlay that replaces the hidden text view while the layer animates. It is only
     * called from `startAnimation`, posted to the main looper so the text view already has a
     * layout.
     */
    private fun buildTextLayout(textLayer: TextLayerView) {
        val context = textLayer.context
        val textView = textLayer.textView
        val layerItem = textLayer.peltedorLayerItem
        val layerTextSize = textLayer.textSize
        val layerLineHeight = textLayer.lineHeight
        // Letters are staggered by 50 ms each, words and lines by 200 ms.
        val delay: Long = if (textLayer.peltedorLayerItem.animation?.textAnimation == TextAnimationType.Letter) {
            50
        } else {
            200
        }

        textLayer.animatableTextViews = mutableListOf()

        val style = layerItem.layer as? TextLayer
        val animationInfo = layerItem.animation
        // `&&` binds tighter than `||`, so the list is empty for a non-counter Box animation or
        // for empty text. A counter with Box still splits into whole lines.
        val indexedLines: List<List<String>> = if (animationInfo?.type != "counter" && animationInfo?.textAnimation == TextAnimationType.Box || textView.text.isNullOrEmpty()) {
            listOf()
        } else {
            val indexedLines = mutableListOf<List<String>>()
            // Any failure while reading the lines leaves nothing to animate
            try {
                // Reads the lines exactly as the text view wrapped them; a missing layout throws
                // and ends up in the catch below.
                repeat(textView.lineCount) { lineIndex ->
                    val lineStart = textView.layout.getLineStart(lineIndex)
                    val lineEnd = textView.layout.getLineEnd(lineIndex)
                    // `trim` drops the spaces at the edges of each wrapped line.
                    var lineString = textView.text.subSequence(lineStart, lineEnd).trim()
                    // For example, a last line "Hello world" with an ellipsis start of 5 becomes
                    // "Hello...", matching what maxLines showed.
                    if (textView.layout.getEllipsisCount(lineIndex) > 0) {
                        // Cut the line where the ellipsis starts and add the dots
                        val ellipsisStart = textView.layout.getEllipsisStart(lineIndex)
                        lineString = "${lineString.subSequence(0, ellipsisStart)}..."
                    }

                    when (animationInfo?.textAnimation) {
                        TextAnimationType.Box -> {
                            indexedLines.add(listOf(lineString.toString()))
                        }
                        // A counter with no text animation also lands here, so "120" rolls each
                        // digit on its own.
                        TextAnimationType.Letter, null -> {
                            indexedLines.add(lineString.map { it.toString() })
                        }
                        else -> {
                            // The lookbehind splits after each whitespace character, so "big red
                            // car" becomes "big ", "red ", "car" and the spacing is kept.
                            indexedLines.add(lineString.split("(?<=\\s)".toRegex()))
                        }
                    }
                }
                indexedLines
            } catch (e: Exception) {
                // Shows the original text again, since `startAnimation` hid it, and leaves no
                // pieces to animate.
                textView.visibility = View.VISIBLE
                listOf()
            }
        }

        // Aligns each row like the original text: 1 centres it, 2 moves it to the end, and
        // anything else keeps it at the start.
        val linesGravity = when (style?.horizontalAlignment) {
            1 -> {
                Gravity.CENTER
            }

            2 -> {
                Gravity.END
            }

            else -> {
                Gravity.START
            }
        }

        // One horizontal row per line, stacked vertically.
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, 0, 0, 0)
        }
        indexedLines.forEach { lineStrings ->
            val innerLinearLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = linesGravity
                setPadding(0, 0, 0, 0)
            }
            lineStrings.forEachIndexed { index, s ->
                val animatableText: View = if (animationInfo?.type == "counter") {
                    CounterView(context).also { view ->
                        val lineString = LayerTextSpannable.create(s, style)
                        val direction = animationInfo?.countDirection
                        val isDigitsOnly = TextUtils.isDigitsOnly(lineString.toString())
                        view.isDigitsOnly = isDigitsOnly
                        // Digit pieces roll through (index * 3) + 8 random digits plus the real
                        // value. For index 2 that is 14 random digits and the value, 15 lines in
                        // all, so pieces later in the list roll longer.
                        val textsForUI = if (isDigitsOnly) {
                            // Random digits to roll through before the actual one
                            val icrementalDigits = (0 until (index * 3) + 8).map {
                                (0..9).random().toString()
                            }.toMutableList()
                            // Ascending puts the real value last and descending puts it first,
                            // matching where `startAnimations` stops the roll.
                            if (direction == CountDirection.Ascending) {
                                icrementalDigits.add(lineString.toString())
                            } else {
                                icrementalDigits.add(0, lineString.toString())
                            }
                            icrementalDigits
                        } else {
                            listOf(lineString.toString())
                        }
                        // Each value gets its own line so the roll can move one line height per
                        // value.
                        val joinedString =
                            TextUtils.join("\n", textsForUI)

                        view.textView.text = LayerTextSpannable.create(joinedString.toString(), style)
                    }
                } else {
                    B_2(context).also { staticTextView ->
                        staticTextView.text = LayerTextSpannable.create(s, style)
                        // Hidden until `animateView` brings it in.
                        staticTextView.alpha = 0f
                        staticTextView.maxLines = 1
                    }
                }

                val staticOrCountTextView = if (animationInfo?.type == "counter") {
                    (animatableText as? CounterView)?.textView
                } else {
                    animatableText as? B_2
                }

                // Copies the hidden text view's typeface, size, line height and alignment so the
                // pieces sit where the original glyphs were. Colour falls back to white when the
                // style has none.
                staticOrCountTextView?.apply {
                    TextViewSetup.configure(this)
                    setHyphenationFrequency(0)
                    this.setTextColor(style?.textColor?.value ?: Color.WHITE)
                    this.isClickable = false
                    this.typeface = textView.typeface
                    this.setLineHeight(layerLineHeight)
                    this.includeFontPadding = false
                    this.textAlignment = textView.textAlignment
                    this.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        layerTextSize
                    )
                    this.setTextIsSelectable(false)
                    this.setBackgroundColor(Color.TRANSPARENT)
                    this.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT)
                    this.setPadding(0, 0, 0, 0)
                }

                textLayer.animatableTextViews?.add(animatableText)
                // Same as `ViewGroup.LayoutParams(WRAP_CONTENT, lineHeight)`. A one-line-high slot
                // is what the counter translation in `startAnimations` is computed against.
                val lineParam = ViewGroup.LayoutParams::class.java.getConstructor(
                    Int::class.java, Int::class.java
                ).newInstance(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    textView.lineHeight
                )

                innerLinearLayout.addView(animatableText, lineParam)
            }

            // Rows fill the full width so the row gravity can align the pieces inside them.
            val outerLinearLayoutParams =
                ViewGroup.LayoutParams::class.java.getConstructor(
                    Int::class.java, Int::class.java
                ).newInstance(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

            linearLayout.addView(
                innerLinearLayout,
                outerLinearLayoutParams
            )
        }

        // Takes the text view's height and the same bottom-right gravity it has in the container,
        // so the overlay covers it exactly.
        val linearLayoutParam = FrameLayout.LayoutParams::class.java.getConstructor(
            Int::class.java, Int::class.java
        ).newInstance(FrameLayout.LayoutParams.WRAP_CONTENT, textLayer.textView.height).apply {
            gravity = Gravity.BOTTOM or Gravity.RIGHT
        }

        textLayer.textContainer.addView(linearLayout, linearLayoutParam)
        // Keeps the overlay at least as wide as the original text.
        linearLayout.minimumWidth = textView.width

        // Gives the overlay the same background; passing true lets it add the retro block if it is
        // not there yet.
        textLayer.applyBackground(linearLayout, true)

        linearLayout.let { innerLinearLayout ->
            innerLinearLayout.post {
                startAnimations(textLayer, delay)
            }
        }
    }

    /**
     * Turns the layer's sizes into pixels relative to the safe frame, then adds the container and
     * text view and styles the text.
     */
    override fun applySafeFrame(safeFrame: SafeFrame) {
        val width = safeFrame.width()
        val height = safeFrame.height()

        textSize = floor(height * (peltedorLayer.textSize / 100)).toFloat()
        lineHeight = (height * (peltedorLayer.lineHeight / 100)).toInt()
        // A text size of 40 px gives a margin of 5 px, used to offset the retro background.
        margin = (textSize / 8).toInt()
        this.height = ceil(height * (peltedorLayerItem.height / 100).toFloat()).toInt()
        this.width = ceil(width * (peltedorLayerItem.width / 100).toFloat()).toInt()

        val layerLayoutParams = FrameLayout.LayoutParams(this.width, this.height)

        addView(
            textContainer,
            FrameLayout.LayoutParams::class.java.getConstructor(
                Int::class.java,
                Int::class.java
            ).newInstance(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                .apply {
                    // Places the container inside the layer box by the layer's alignment pair.
                    gravity =
                        horizontalGravities[peltedorLayer.horizontalAlignment] or verticalGravities[peltedorLayer.verticalAlignment]
                }
        )

        textContainer.addView(
            textView,
            FrameLayout.LayoutParams::class.java.getConstructor(
                Int::class.java,
                Int::class.java
            ).newInstance(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                .apply {
                    // Bottom-right is also used for the overlay in `buildTextLayout`, so the two
                    // line up.
                    gravity = Gravity.BOTTOM or Gravity.RIGHT
                }
        )

        // Hands the item's position and the safe frame's origin to `applyPosition`, which fills in
        // `layerLayoutParams` before they are assigned.
        applyPosition(
            layerLayoutParams,
            peltedorLayerItem.position().x,
            peltedorLayerItem.position().y,
            safeFrame.x(),
            safeFrame.y()
        )
        layoutParams = layerLayoutParams

        textView.run {
            setTextColor(peltedorLayer.textColor.value)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this@TextLayerView.textSize)
            this.setLineHeight(this@TextLayerView.lineHeight)
            textAlignment = textAlignments[peltedorLayer.horizontalAlignment]
            includeFontPadding = false

            val content: CharSequence = peltedorLayer.text
            val formattedContent = SpannableString(content)

            // The spans cover the whole text; UNDERLINE_AND_STRIKE_THROUGH matches both checks and
            // gets both spans.
            if (peltedorLayer.textDecoration == TextDecorationType.UNDERLINE || peltedorLayer.textDecoration == TextDecorationType.UNDERLINE_AND_STRIKE_THROUGH) {
                val underlineSpan = UnderlineSpan()
                formattedContent.setSpan(underlineSpan, 0, peltedorLayer.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            if (peltedorLayer.textDecoration == TextDecorationType.STRIKE_THROUGH || peltedorLayer.textDecoration == TextDecorationType.UNDERLINE_AND_STRIKE_THROUGH) {
                val strikethroughSpan = StrikethroughSpan()
                formattedContent.setSpan(strikethroughSpan, 0, peltedorLayer.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            text = formattedContent
            // The end ellipsis is what `buildTextLayout` detects and copies into the last animated
            // line.
            peltedorLayer.maxLines?.let {
                maxLines = it.toInt()
                ellipsize = TextUtils.TruncateAt.END
            }
        }

        // The retro block goes on the text view only for Box or unset animations. The overlay
        // built for letters and words gets its own block through `buildTextLayout`.
        textView.let { innerLinearLayout ->
            applyBackground(
                innerLinearLayout,
                withRetroBackground = (peltedorLayerItem.animation?.textAnimation ?: TextAnimationType.Box) == TextAnimationType.Box
            )
        }
    }

    /**
     * Box or unset animations move the whole layer at once, unless the layer is a counter.
     */
    override fun startAnimation() {
        // Start box animation or letter/word one
        val animationInfo = peltedorLayerItem.animation?.textAnimation ?: TextAnimationType.Box

        // layer_animation counter
        if (animationInfo == TextAnimationType.Box && peltedorLayerItem.animation?.type != "counter") {
            // A null delay is passed for the whole-layer animation.
            animateView(this, null)
            return
        }

        // we animate textview by our selves
        textView.visibility = View.INVISIBLE

        // Posting waits for the text view's layout, which `buildTextLayout` reads to split the
        // lines. INVISIBLE keeps the view's size for the overlay to copy.
        Handler(Looper.getMainLooper()).post {
            buildTextLayout(this@TextLayerView)
        }
    }

    /**
     * Stops the piece animations, including each counter's inner text view, and then detaches
     * everything from the layer.
     */
    override fun clearContent() {
        animatableTextViews?.forEach { animatableTextView ->
            if (this.peltedorLayerItem.animation?.type == "counter") {
                (animatableTextView as? CounterView)?.textView?.clearAnimation()
            }
            animatableTextView.clearAnimation()
        }
        removeAllViews()
        animatableTextViews = null
    }

    override fun bindLayer(peltedorLayerItem: PeltedorLayerItem) {
        // Items that are not a TextLayer are ignored. peltedorLayer then stays unset, and
        // applySafeFrame or applyBackground would throw on it.
        val peltedorLayer = peltedorLayerItem.layer as? TextLayer ?: return
        // Set only after the type check, so both fields always describe the same item.
        this.peltedorLayer = peltedorLayer
        this.peltedorLayerItem = peltedorLayerItem

        textView.text = this.peltedorLayer.text
        // Rotation comes from the item, not from the text style.
        rotation = this.peltedorLayerItem.rotation

        // Moments groups resolve the font by name synchronously and report load at once; the
        // system default is used when no font is found.
        if (storyGroup?.type == StoryGroupType.MomentsDefault) {
            val interactiveFont = this.peltedorLayer.customFontName?.let {
                peltedorConfig.moments.textStyling.getMomentsCustomFont(it)
            }
            if (interactiveFont != null) {
                textView.typeface = interactiveFont
            } else {
                textView.setTypeface(Typeface.DEFAULT)
            }
            onLayerLoad()
        } else {
            var typefaceInfo = this.peltedorLayer.font
            // Without a layer font, or with the default Inter one, prefer the interactive typeface of the config
            if (typefaceInfo == null || typefaceInfo.name == "Inter") {
                typefaceInfo = peltedorConfig.story._interactiveTypeface?.let {
                    FontInfo(typeface = it)
                } ?: typefaceInfo
            }
            // Load is reported from the font callback, so `onLayerLoad` waits for the font.
            textView.loadFont(typefaceInfo ?: FontInfo()) {
                onLayerLoad()
            }
        }
    }

    /**
     * Applies the background style of the layer to the given view.
     * @param view View
     * @param withRetroBackground `true` if need to apply retro background else `false`
     */
    fun applyBackground(view: View, withRetroBackground: Boolean) {
        // Styles without a case here, or a null style, leave the view as it is.
        when (peltedorLayer.backgroundStyle) {
            BackgroundStyle.Sharp -> {
                setSharpBackground(view)
            }

            BackgroundStyle.Soft -> {
                setSoftBackground(view)
            }

            BackgroundStyle.Round -> {
                setRoundBackground(view)
            }

            BackgroundStyle.Retro -> {
                // A text size of 40 gives 13 px of padding on every side.
                val retroPadding = (textSize / 3).toInt()

                // The cast requires a `FrameLayout` parent; both callers pass a view already added
                // to `textContainer`.
                val layoutParams: FrameLayout.LayoutParams =
                    view.layoutParams as FrameLayout.LayoutParams
                layoutParams.leftMargin = margin
                layoutParams.topMargin = margin
                view.layoutParams = layoutParams

                view.setPadding(retroPadding, retroPadding, retroPadding, retroPadding)

                retroBackground.setBackgroundColor(peltedorLayer.textColor.value)
                view.setBackgroundColor(peltedorLayer.backgroundColor.value)

                // The parent check stops a second block from being added when this runs for both
                // the text view and the overlay. The block's size is taken from the text view's
                // measured size.
                if (withRetroBackground && retroBackground.parent == null) {
                    view.measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
                    )
                    textContainer.addView(
                        retroBackground,
                        FrameLayout.LayoutParams::class.java.getConstructor(
                            Int::class.java,
                            Int::class.java
                        ).newInstance(textView.measuredWidth, textView.measuredHeight).apply {
                            gravity = Gravity.TOP or Gravity.LEFT
                        }
                    )
                    // Moves the styled view above the block, so only the offset edges of the block
                    // show.
                    view.bringToFront()
                }
            }

            else -> {
                // NOP.
            }
        }
    }

    /**
     * Rounded corner radius of one third of the line height (16 px for 48), with half-text-size
     * side padding and third-text-size top and bottom padding.
     */
    private fun setSoftBackground(view: View) {
        val bubblePadding = (textSize / 3).toInt()
        val horizontalPadding = (textSize / 2).toInt()
        val background = BackgroundDrawables.createRounded(this, peltedorLayer.backgroundColor.value, (lineHeight / 3).toFloat())
        view.setPadding(horizontalPadding, bubblePadding, horizontalPadding, bubblePadding)
        view.background = background
    }

    /**
     * Same padding as the soft style, with half the line height as radius (24 px for 48), so a
     * single line gets round ends.
     */
    private fun setRoundBackground(view: View) {
        val bubblePadding = (textSize / 3).toInt()
        val horizontalPadding = (textSize / 2).toInt()
        val background = BackgroundDrawables.createRounded(this, peltedorLayer.backgroundColor.value, (lineHeight / 2).toFloat())
        view.setPadding(horizontalPadding, bubblePadding, horizontalPadding, bubblePadding)
        view.background = background
    }

    /**
     * Same padding with a flat colour and square corners.
     */
    private fun setSharpBackground(view: View) {
        val bubblePadding = (textSize / 3).toInt()
        val horizontalPadding = (textSize / 2).toInt()
        view.setPadding(horizontalPadding, bubblePadding, horizontalPadding, bubblePadding)
        view.setBackgroundColor(peltedorLayer.backgroundColor.value)
    }
}
