package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Paint
import com.syvonix.lib.applet.page.components.canvas._2d.step.OnDrawActionFactory

/**
 * Builds the table that maps each paint-setting method name to the factory that creates its draw
 * step.
 */
internal class PaintFactoryMap(private val context: Canvas2DContext) : () -> Map<String, OnDrawActionFactory> {

    /**
     * Every call builds a new map with new factory instances, so nothing is shared between calls.
     */
    override fun invoke() = mapOf<String, OnDrawActionFactory>(
        "setStrokeStyle" to context.factory(SetStrokeStyleFactory(this)),
            "setFillStyle" to context.factory(SetFillStyleFactory(this)),
            "setLineWidth" to context.factory(SetLineWidthFactory(this)),
            "setFont" to context.factory(SetFontFactory(this)),
            "setFontSize" to context.factory { method, data ->
                Canvas2DContext.CreateExtraAction.builder(SetFontSizeValue(data))
                    .onDraw(SetFontSizeApply)
                    .createStep(context)
            },
            "setFontStyle" to context.factory { method, data ->
                Canvas2DContext.CreateExtraAction.builder { data.optString(0) }
                    .onDraw { canvas, paint, value -> paint.fontStyle = value }
                    .createStep(context)
            },
            "setFontFamily" to context.factory { method, data ->
                Canvas2DContext.CreateExtraAction.builder { data.optString(0) }
                    .onDraw { canvas, paint, value -> paint.fontFamily = value }
                    .createStep(context)
            },
            "setFontWeight" to context.factory { method, data ->
                Canvas2DContext.CreateExtraAction.builder { data.optString(0) }
                    .onDraw { canvas, paint, value -> paint.fontWeight = value }
                    .createStep(context)
            },
            "setLineCap" to context.factory { method, data ->
                Canvas2DContext.CreateExtraAction.builder { data.optString(0) }
                    .onDraw { canvas, paint, value ->
                        if (value in Canvas2DContext.LINE_CAPS) {
                            // Only names listed in LINE_CAPS reach valueOf, which would throw on
                            // an unknown name. Any other value is ignored and the previous cap
                            // stays.
                            paint.strokeCap = Paint.Cap.valueOf(value.toUpperCase())
                        }
                    }
                    .createStep(context)
            },
            "setLineDash" to context.factory(SetLineDashFactory(this)),
            "setLineJoin" to context.factory(SetLineJoinFactory(this)),
            "setMiterLimit" to context.factory(SetMiterLimitFactory(this)),
            "setShadow" to context.factory(SetShadowFactory(this)),
            "setTextAlign" to context.factory(SetTextAlignFactory(this)),
            "setTextBaseline" to context.factory(SetTextBaselineFactory(this)),
            "setGlobalAlpha" to context.factory(SetGlobalAlphaFactory(this)),
            "setGlobalCompositeOperation" to context.factory(SetGlobalCompositeOperationFactory(this)),
            "setLineDashOffset" to context.factory(SetLineDashOffsetFactory(this))
    )
}
