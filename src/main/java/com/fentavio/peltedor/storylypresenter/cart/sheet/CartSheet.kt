/*
 * Builds a bottom-sheet dialog with a light grey rounded card holding a black-tinted icon and a
 * localized add-to-cart title, and below it a black pill showing the product name that closes the
 * sheet when tapped. The views are created lazily and first touched by initViews from init, which
 * sizes every element from the screen width, attaches it and sets its text. The root column is
 * then installed as the dialog content. Dismissing runs the platform dismissal, then the caller's
 * callback, then empties both layouts.
 */
package com.fentavio.peltedor.storylypresenter.cart.sheet

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.fentavio.peltedor.R
import com.fentavio.peltedor.config.PeltedorConfig
import com.fentavio.peltedor.util.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import viewutil.ViewUtils
import widget.HeaderTextView
import widget.ProductImageView
import widget.ProductNameView
import localization.LocalizationManager
import drawable.BackgroundUtils

internal class CartSheet(
    context: Context,
    private val config: PeltedorConfig,
    private val productName: String?,
    private var onDismiss: () -> Unit,
    private val localizationManager: LocalizationManager
) : BottomSheetDialog(context, R.style.AppTheme_Dialog) {

    /**
     * Outer column: the card (contentLayout) comes first and the product-name pill second, in the
     * order initViews adds them.
     */
    private val rootLayout by lazy {
        LinearLayout(context).apply {
            this.orientation = LinearLayout.VERTICAL
        }
    }
    /**
     * Card with a fixed height; centered gravity stacks the icon and title in the middle.
     */
    private val contentLayout by lazy {
        LinearLayout(context).apply {
            this.orientation = LinearLayout.VERTICAL
            this.gravity = Gravity.CENTER
        }
    }
    private val imageView by lazy {
        ProductImageView(context).apply {
            setImageResource(R.drawable.st_2_ic_dot_circle_outline)
            this.scaleType = ImageView.ScaleType.FIT_XY
            // SRC_IN keeps the icon's alpha shape but paints every visible pixel black.
            this.setColorFilter(
                Color.BLACK,
                PorterDuff.Mode.SRC_IN
            )
        }
    }
    private val headerView by lazy {
        HeaderTextView(context).apply {
            this.ellipsize = TextUtils.TruncateAt.END
            // Up to three lines, ending in an ellipsis when the localized title is longer.
            this.maxLines = 3
            this.minLines = 1
            this.includeFontPadding = false
            this.setHorizontallyScrolling(false)
            this.gravity = Gravity.CENTER
            this.setTextColor(Color.parseColor("#212121"))
            this.textAlignment = View.TEXT_ALIGNMENT_GRAVITY

            ViewUtils.applyDefaults(this)
        }
    }
    private val productNameView by lazy {
        ProductNameView(context).apply {
            this.isAllCaps = false
            this.maxLines = 1
            this.minLines = 1
            this.ellipsize = TextUtils.TruncateAt.END
            this.includeFontPadding = false
            this.setHorizontallyScrolling(false)
            this.gravity = Gravity.CENTER
            this.setTextColor(Color.WHITE)
            this.textAlignment = View.TEXT_ALIGNMENT_GRAVITY

            ViewUtils.applyDefaults(this)

            // Disable the press state animation
            stateListAnimator = null

            setOnClickListener {
                // Goes through the overridden dismiss, so tapping the pill also fires onDismiss
                // and clears the layouts.
                dismiss()
            }
        }
    }

    init {
        // Init content views
        initViews()

        // Add root layout into dialog
        setContentView(rootLayout, LinearLayout.LayoutParams::class.java.getConstructor(Int::class.java, Int::class.java).newInstance(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            // Anchors the full-width, content-high root column to the bottom of the dialog window.
            it.gravity = Gravity.BOTTOM
        })
    }

    override fun dismiss() {
        // Each call reaches onDismiss, so the callback runs once per dismiss call, after the
        // platform dismissal.
        super.dismiss()

        // Dispatch on dismiss callback
        onDismiss.invoke()

        // Release views
        contentLayout.removeAllViews()
        // The layouts are filled only during init, so after this clearing a later show() of the
        // same instance has no children to display.
        rootLayout.removeAllViews()
    }

    private fun initViews() {
        // Calculate sizes
        val screenWidthPx: Int = ScreenUtils.getScreenSize().width()
        // Every size scales with screen width. With a width of 1080 px: imageHeight 419, imageSize
        // 117, imageTopMargin 35 and imageCornerRadius 41.9.
        val imageHeight: Int = (screenWidthPx * 0.388).toInt()
        val imageVerticalMargin: Int = (screenWidthPx * 0.07).toInt()
        val imageHorizontalMargin: Int = (screenWidthPx * 0.0445).toInt()
        val imageCornerRadius: Float = (imageHeight * 0.1).toFloat()
        val imageSize: Int = (imageHeight * 0.28).toInt()
        val imageTopMargin: Int = (imageSize * 0.3).toInt()
        val headerVerticalPadding: Int = (screenWidthPx * 0.07).toInt()
        val headerHorizontalPadding: Int = (screenWidthPx * 0.0445).toInt()
        // Truncation matters here: 1080 × 0.11388888888 is just under 123, so headerHeight becomes
        // 122.
        val headerHeight: Int = (screenWidthPx * 0.11388888888).toInt()
        val headerVMargin: Int = (screenWidthPx * 0.027265).toInt()
        val headerItemHeight: Double = headerHeight * 0.414
        // Title metrics come from the card height. With imageHeight 419, line height is 56.565
        // (set as 56) and text size is 48.08 px.
        val headerTextHeight: Double = imageHeight * 0.135
        val headerTextSize: Float = (headerTextHeight * 0.85).toFloat()
        // With headerHeight 122, headerItemHeight is 50.508, giving a product-name text size of
        // about 42.93 px.
        val productNameTextSize: Float = (headerItemHeight * 0.85).toFloat()
        val productNameHeight: Int = headerHeight
        // Integer division runs before the float conversion, so an odd height such as 123 gives a
        // radius of 61, not 61.5.
        val productNameCorners: Float = (headerHeight / 2).toFloat()
        // With 122 this gives 2.928, which truncates to a 2 px border.
        val productNameStrokeWidth: Int = (headerHeight * 0.024).toInt()

        // Add image and action layout
        rootLayout.addView(contentLayout, LinearLayout.LayoutParams::class.java.getConstructor(Int::class.java, Int::class.java).newInstance(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight).also {
            it.topMargin = imageVerticalMargin
            it.bottomMargin = imageVerticalMargin
            it.leftMargin = imageHorizontalMargin
            it.rightMargin = imageHorizontalMargin
        })

        // Add product name button into root layout
        rootLayout.addView(productNameView, LinearLayout.LayoutParams::class.java.getConstructor(Int::class.java, Int::class.java).newInstance(ViewGroup.LayoutParams.MATCH_PARENT, productNameHeight).also {
            it.bottomMargin = headerVerticalPadding
            it.topMargin = headerVMargin
            it.leftMargin = headerHorizontalPadding
            it.rightMargin = headerHorizontalPadding
        })

        // Add image view into content layout
        contentLayout.addView(imageView, LinearLayout.LayoutParams::class.java.getConstructor(Int::class.java, Int::class.java).newInstance(imageSize, imageSize).also {
            it.topMargin = imageTopMargin
        })

        // Add header into content
        contentLayout.addView(headerView, LinearLayout.LayoutParams::class.java.getConstructor(Int::class.java, Int::class.java).newInstance(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            // In the fixed-height card, weight 1 gives the title whatever height is left after the
            // icon and its top margin.
            it.weight = 1f
            it.rightMargin = imageHorizontalMargin * 2
            it.leftMargin = imageHorizontalMargin * 2
        })

        // Configure views
        contentLayout.background = BackgroundUtils.createDrawable(
            view = contentLayout,
            color = Color.parseColor("#F5F5F5"),
            cornerRadius = imageCornerRadius,
            borderColor = Color.parseColor("#F5F5F5"),
            strokeWidth = 0
        )

        // Set title text
        headerView.text = localizationManager.getText(
            R.string.add_to_cart_title
        )
        headerView.typeface = config.story.interactiveTypeface
        headerView.setLineHeight(headerTextHeight.toInt())
        // The size is in raw pixels, so it follows the screen-width calculation instead of the
        // user's font scale.
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize)

        // Set product name text
        productNameView.text = productName
        productNameView.typeface = config.story.interactiveTypeface
        productNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, productNameTextSize)
        productNameView.background = BackgroundUtils.createDrawable(
            view = productNameView,
            color = Color.BLACK,
            cornerRadius = productNameCorners,
            borderColor = Color.parseColor("#E0E0E0"),
            strokeWidth = productNameStrokeWidth
        )
    }
}
