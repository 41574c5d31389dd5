/*
 * Maps canvas script setter names to factories that turn their JSON arguments into paint-changing
 * draw steps. Each entry goes through canvas2DContext.factory. Some entries wrap a named step
 * factory class. Others build the step inline: a provider reads the value from the call data, an
 * onDraw callback applies it to the paint at draw time, and createStep binds the step to the same
 * context. Some named factories get this map and others get the context directly.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.graphics.Paint
import com.syvonix.lib.applet.page.components.canvas._2d.step.OnDrawActionFactory

/**
 * The class is a zero-argument function, so calling it yields the lookup table of setter names to
 * factories.
 */
internal class PaintFactoryMap(val canvas2DContext: Canvas2DContext) : () -> Map<String, OnDrawActionFactory> {

    /**
     * mapOf builds a new map on every invoke, so each caller gets fresh factory instances that all
     * share this context.
     */
    override fun invoke() = mapOf<String, OnDrawActionFactory>(
        "setStrokeStyle" to canvas2DContext.factory(StrokeStyleStepFactory(canvas2DContext)),
            "setFillStyle" to canvas2DContext.factory(FillStyleFactory(this)),
            "setLineWidth" to canvas2DContext.factory(StrokeWidthFactory(this)),
            "setFont" to canvas2DContext.factory(FontSizeFactory(this)),
            "setFontSize" to canvas2DContext.factory { method, data ->
                Canvas2DContext.CreateExtraAction.builder(TextSizeProvider(data))
                    .onDraw(TextSizeSetter)
                    .createStep(canvas2DContext)
            },
            "setFontStyle" to canvas2DContext.factory { method, data ->
                Canvas2DContext.CreateExtraAction.builder { data.optString(0) }
                    .onDraw { canvas, paint, value -> paint.fontStyle = value }
                    .createStep(canvas2DContext)
            },
            "setFontFamily" to canvas2DContext.factory { method, data ->
                Canvas2DContext.CreateExtraAction.builder { data.optString(0) }
                    .onDraw { canvas, paint, value -> paint.fontFamily = value }
                    .createStep(canvas2DContext)
            },
            "setFontWeight" to canvas2DContext.factory { method, data ->
                Canvas2DContext.CreateExtraAction.builder { data.optString(0) }
                    .onDraw { canvas, paint, value -> paint.fontWeight = value }
                    .createStep(canvas2DContext)
            },
            "setLineCap" to canvas2DContext.factory { method, data ->
                Canvas2DContext.CreateExtraAction.builder { data.optString(0) }
                    .onDraw { canvas, paint, value ->
                        if (value in Canvas2DContext.LINE_CAPS) {
                            // Only names in LINE_CAPS are applied; they are uppercased to match
                            // the enum constants, so "round" becomes Paint.Cap.ROUND. Any other
                            // value leaves the stroke cap unchanged and never reaches valueOf,
                            // which would throw on an unknown name.
                            paint.strokeCap = Paint.Cap.valueOf(value.uppercase())
                        }
                    }
                    .createStep(canvas2DContext)
            },
            "setLineDash" to canvas2DContext.factory(DashPathEffectStepFactory(canvas2DContext)),
            "setLineJoin" to canvas2DContext.factory(LineJoinStepFactory(canvas2DContext)),
            "setMiterLimit" to canvas2DContext.factory(StrokeMiterStepFactory(canvas2DContext)),
            "setShadow" to canvas2DContext.factory(ShadowLayerStepFactory(canvas2DContext)),
            "setTextAlign" to canvas2DContext.factory(TextAlignStepFactory(canvas2DContext)),
            "setTextBaseline" to canvas2DContext.factory(TextBaselineFactory(this)),
            "setGlobalAlpha" to canvas2DContext.factory(GlobalAlphaFactory(this)),
            "setGlobalCompositeOperation" to canvas2DContext.factory(CompositeModeFactory(this)),
            "setLineDashOffset" to canvas2DContext.factory(UnsupportedFactory(this))
    )
}
