/*
 * Shows one product image in a rounded, thinly bordered card sized from the screen width.
 * setupView adds the empty card, then preloads the bitmap through Glide with a listener that
 * reports its aspect ratio. Only then are the image and border added to the card at the derived
 * width and the image loaded. release clears both Glide loads and detaches all children.
 */
package com.fentavio.peltedor.storylypresenter.product.imagelist

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.fentavio.peltedor.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import listener.AspectRatioListener
import target.LoadTarget
import widget.RoundedCardView
import widget.createBorderDrawable

internal class ProductImageView(context: Context) : FrameLayout(context) {
    private val imageView: ImageView by lazy {
        ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_XY
        }
    }

    private val imageBorder: View by lazy {
        View(context)
    }

    private val cardView: RoundedCardView by lazy {
        RoundedCardView(context).apply {
            cardElevation = 0F
        }
    }

    /**
     * Preload target kept so release can clear it.
     */
    internal var request: LoadTarget? = null

    fun release() {
        Glide.with(context.applicationContext).clear(imageView)
        Glide.with(context.applicationContext).clear(request)
        cardView.removeAllViews()
        removeAllViews()
    }

    private fun loadImage(url: String) {
        Glide.with(context.applicationContext)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
    }

    fun setupView(resource: String) {
        // Image height as a share of the screen width
        val imageSize = (ScreenUtils.getScreenBounds().width() * 0.435).toInt()

        // Truncated to whole pixels: 469 * 0.065 = 30.485 gives 30, so the card radius is 33 and
        // the border radius 30.
        val radius = ((imageSize) * 0.065F).toInt().toFloat()

        cardView.radius = radius * 1.1F
        imageBorder.background = createBorderDrawable(
            this,
            0,
            radius,
            Color.parseColor("#EEEEEE"),
            (imageSize * 0.01F).toInt(),
            1
        )

        addView(
            cardView,
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imageSize).apply {
                gravity = Gravity.CENTER
            }
        )

        request = Glide
            .with(context.applicationContext)
            .asBitmap()
            .load(resource)
            .listener(AspectRatioListener { ratio: Float? ->
                val defLayoutWidth = ratio?.let {
                    (imageSize / it).toInt()
                } ?: imageSize
                cardView.addView(
                    imageView,
                    LayoutParams(
                        defLayoutWidth,
                        imageSize
                    )
                )
                cardView.addView(
                    imageBorder,
                    LayoutParams(
                        defLayoutWidth,
                        imageSize
                    )
                )

                // The ImageView is filled only after it is attached, with a second Glide load of
                // the same URL.
                loadImage(resource)
            })
            .preload()
    }
}
