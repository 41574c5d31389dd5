/*
 * Turns a page's drawing calls into an ordered list of steps, each made by the factory registered
 * under its method name. newDrawEvent either appends the parsed steps or replaces the old ones,
 * which it recycles, and then asks the canvas view to redraw. Each render replays every step on
 * one reused bitmap, starting from a fresh paint, an empty path and an empty save stack, so state
 * set by earlier steps is rebuilt on every pass. The paint as it stands after a pass becomes the
 * paint that new steps are created with and that measureText reads. getImageData and
 * canvasToTempFilePath always render again before they read pixels.
 */
package com.syvonix.lib.applet.page.components.canvas._2d

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import kotlin.jvm.functions.Function2
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.page.components.canvas.ICanvas
import com.syvonix.lib.applet.page.components.canvas.ICanvasContext
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStep
import com.syvonix.lib.applet.page.components.canvas._2d.step.DrawStepGroup
import com.syvonix.lib.applet.page.components.canvas._2d.step.OnDrawAction
import com.syvonix.lib.applet.page.components.canvas._2d.step.OnDrawActionFactory
import org.json.JSONArray
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * A 2D canvas's context: a page's drawing calls ({"method", "data"} each) become [DrawStep]s, which are
 * drawn in order, in page units scaled by [xScale]/[yScale], on a bitmap the size of [iCanvas].
 */
class Canvas2DContext(val context: Context, val iCanvas: ICanvas) : ICanvasContext {

    /** Pixels per page unit. */
    val density: Float get() = if (iCanvas.widthDp > 0) iCanvas.widthPx / iCanvas.widthDp else 1f
    /**
     * A null value means unset, and the getter then falls back to density. For example, widthPx
     * 1080 and widthDp 360 give density 3, so xScale is 3 until something sets it.
     */
    private var xScaleValue: Float? = null
    private var yScaleValue: Float? = null
    var xScale: Float
        get() = xScaleValue ?: density
        set(value) { xScaleValue = value }
    var yScale: Float
        get() = yScaleValue ?: density
        set(value) { yScaleValue = value }
    /**
     * Shared by every step of a pass; render empties its save stack before the first step.
     */
    val onDrawStates = OnDrawStates()

    /**
     * The single path that path steps build and draw. It is reset at the start of each render and
     * of each fillPath or clipPath group.
     */
    private val path = Path()
    private val steps = mutableListOf<DrawStep>()
    private var bitmap: Bitmap? = null
    /**
     * The paint left by the last render. newStep passes it to each new action's onCreate, and
     * measureText reads it.
     */
    private var lastPaint = NewPaintCallback()
    /**
     * Built on the first parse. With Map plus, a later map wins on a shared key, so drawFactories
     * overrides the paint and path maps.
     */
    private val factories: Map<String, OnDrawActionFactory> by lazy {
        PaintFactoryMap(this)() + PathFactoryMap(this)() + drawFactories()
    }

    /**
     * Steps that take values from data read them once, when the step is made. rotate turns its
     * radians into degrees at that point. Missing values default to 0 for translate and 1 for
     * scale.
     */
    private fun drawFactories() = mapOf(
        "fillPath" to factory { method, data -> pathGroup(method, data) { canvas, paint, p -> canvas.drawPath(p, paint.toFillPaint()) } },
        "strokePath" to factory(PathGroupFactory(PathFactoryMap(this))),
        "clipPath" to factory { method, data -> pathGroup(method, data) { canvas, _, p -> canvas.clipPath(p) } },
        "fillText" to stepCreator(TextFillStepCreator(this)),
        "strokeText" to stepCreator(TextStrokeStepCreator(this)),
        "drawImage" to stepCreator(ImageStepCreator(this)),
        "clearRect" to stepCreator(ClearRectStepCreator(this)),
        "transform" to stepCreator(CanvasTransformStepCreator(this)),
        "setTransform" to stepCreator(TransformStepCreator(this)),
        "resize" to stepCreator(ResizeStepCreator(this)),
        "save" to factory { _, _ ->
            CreateExtraAction.builder { Unit }.onDraw { canvas, paint, _ ->
                canvas.save()
                // A copy of the paint is pushed with the canvas state, so restore brings back both
                // the matrix and clip and the drawing state.
                onDrawStates.saved.addLast(paint.copy())
            }.createStep(this)
        },
        "restore" to factory { _, _ ->
            CreateExtraAction.builder { Unit }.onDraw { canvas, paint, _ ->
                onDrawStates.saved.removeLastOrNull()?.let {
                    // The canvas is restored only when a paint was saved. An unmatched restore
                    // changes nothing, so these steps never call canvas.restore more often than
                    // save.
                    canvas.restore()
                    paint.set(it)
                }
            }.createStep(this)
        },
        "translate" to factory { _, data ->
            CreateExtraAction.builder { data }.onDraw { canvas, _, d ->
                canvas.translate(d.optDouble(0, 0.0).toFloat(), d.optDouble(1, 0.0).toFloat())
            }.createStep(this)
        },
        "rotate" to factory { _, data ->
            CreateExtraAction.builder { Math.toDegrees(data.optDouble(0, 0.0)).toFloat() }
                .onDraw { canvas, _, degrees -> canvas.rotate(degrees) }.createStep(this)
        },
        "scale" to factory { _, data ->
            CreateExtraAction.builder { data }.onDraw { canvas, _, d ->
                canvas.scale(d.optDouble(0, 1.0).toFloat(), d.optDouble(1, 1.0).toFloat())
            }.createStep(this)
        },
        "putImageData" to factory { _, data ->
            val d = data.getJSONObject(0)
            val imgData = d.getJSONObject("imgData")
            val w = imgData.optInt("width")
            val h = imgData.optInt("height")
            // Without dirtyWidth or dirtyHeight, the dirty area runs from dirtyX or dirtyY to the
            // image's edge. For example, w 100 and dirtyX 20 give a width of 80.
            val dirtyX = d.optInt("dirtyX", 0)
            val dirtyY = d.optInt("dirtyY", 0)
            imageStep(android.util.Base64.decode(imgData.optString("data"), android.util.Base64.NO_WRAP), w, h,
                d.optDouble("x", 0.0).toFloat(), d.optDouble("y", 0.0).toFloat(), dirtyX, dirtyY,
                d.optInt("dirtyWidth", w - dirtyX), d.optInt("dirtyHeight", h - dirtyY))
        }
    )

    fun factory(create: (String, JSONArray) -> DrawStep) = OnDrawActionFactory(create)

    private fun stepCreator(creator: Function2<String, JSONArray, DrawStep>) = OnDrawActionFactory { method, data ->
        creator.invoke(method, data)
    }

    /**
     * onCreate runs at once, so a CreateExtraAction computes its value at parse time rather than
     * on each draw.
     */
    fun newStep(action: OnDrawAction): DrawStep = DrawStep(action).also { action.onCreate(lastPaint) }

    /** A step that works on the path being built. */
    fun thePath(block: (Canvas, MyPaint, Path) -> Unit): DrawStep = newStep(object : OnDrawAction {
        override fun onCreate(paint: MyPaint) {}
        override fun onPrepare(paint: MyPaint) {}
        // The block gets the context's own path, not a copy, so every path step of a pass shares
        // it.
        override fun onDraw(canvas: Canvas, paint: MyPaint) = block(canvas, paint, path)
        override fun onRecycle() {}
    })

    /**
     * Matches on the method name that parse gives each step.
     */
    fun hasAction(actions: List<DrawStep>, name: String) = actions.any { it.name == name }

    /**
     * Entries that are not objects are skipped, a missing data array becomes empty, and an unknown
     * method gets an unsupported step. For example, [{"method":"translate","data":[10,20]}, 5]
     * gives one step named "translate".
     */
    fun parse(actions: JSONArray): List<DrawStep> = (0 until actions.length()).mapNotNull { actions.optJSONObject(it) }.map {
        val method = it.optString("method")
        val data = it.optJSONArray("data") ?: JSONArray()
        (factories[method] ?: stepCreator(UnsupportedStepCreator(this))).create(method, data).also { step -> step.name = method }
    }

    /**
     * A fillPath or clipPath call carries its path calls in data. The group resets the path, runs
     * those calls to build it, and then draws it.
     */
    private fun pathGroup(method: String, data: JSONArray, draw: (Canvas, MyPaint, Path) -> Unit) =
        DrawStepGroup(listOf(thePath { _, _, p -> p.reset() }) + parse(data) + thePath(draw)).also { it.name = method }

    /** Draws [actions] after the steps drawn so far ([reserve]) or in their place. */
    fun newDrawEvent(actions: JSONArray, reserve: Boolean) {
        // Parsing comes first, so if it throws, the current steps stay and none are recycled.
        val parsed = parse(actions)
        if (!reserve) {
            steps.forEach { it.recycle() }
            steps.clear()
        }
        steps += parsed
        invalidate()
    }

    fun invalidate() = iCanvas.invalidate()

    /** Draws every step on the canvas's bitmap and returns it. */
    fun render(): Bitmap {
        // Bitmap.createBitmap rejects a zero size, so a canvas that has not been laid out yet gets
        // a 1×1 bitmap.
        val width = iCanvas.widthPx.coerceAtLeast(1)
        val height = iCanvas.heightPx.coerceAtLeast(1)
        // The kept bitmap is reused only while the canvas size is unchanged; otherwise a new one
        // replaces it.
        val target = bitmap?.takeIf { it.width == width && it.height == height }
            ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap = it }
        target.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(target)
        // Steps draw in page units. At a scale of 3, the point (10, 10) lands on pixel (30, 30).
        canvas.scale(xScale, yScale)
        // A fresh paint each pass means every setter step is replayed from the defaults.
        val paint = NewPaintCallback()
        path.reset()
        onDrawStates.saved.clear()
        steps.forEach {
            // A step that throws is logged and skipped. Later steps still draw, with whatever
            // state it left behind.
            try {
                it.draw(canvas, paint)
            } catch (e: Exception) {
                FLog.e(TAG, "draw ${it.name}", e)
            }
        }
        lastPaint = paint
        return target
    }

    /** The canvas's pixels in the rectangle, one pixel per page unit. */
    fun getImageData(x: Int, y: Int, width: Int, height: Int): ImageData {
        // The source rectangle is in pixels and the output is one pixel per unit. For example, x
        // 10 and width 20 at xScale 3 read pixels 30 to 90 into a bitmap 20 pixels wide.
        val source = render()
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(
            source,
            Rect((x * xScale).toInt(), (y * yScale).toInt(), ((x + width) * xScale).toInt(), ((y + height) * yScale).toInt()),
            Rect(0, 0, width, height), null
        )
        return ImageData(out)
    }

    /**
     * Adds to the current steps without clearing them.
     */
    fun putImageData(bytes: ByteArray, width: Int, height: Int, dx: Float, dy: Float,
                     dirtyX: Int, dirtyY: Int, dirtyWidth: Int, dirtyHeight: Int) {
        steps += imageStep(bytes, width, height, dx, dy, dirtyX, dirtyY, dirtyWidth, dirtyHeight)
        invalidate()
    }

    /** RGBA pixels put in place (not blended), within the dirty rectangle. */
    private fun imageStep(bytes: ByteArray, width: Int, height: Int, dx: Float, dy: Float,
                          dirtyX: Int, dirtyY: Int, dirtyWidth: Int, dirtyHeight: Int) =
        CreateExtraAction.builder {
            // Masks each signed byte to 0..255. Pixel i reads bytes 4i to 4i+3 as R, G, B, A, so
            // bytes must hold width*height*4 values.
            fun b(i: Int) = bytes[i].toInt() and 0xff
            Bitmap.createBitmap(IntArray(width * height) { Color.argb(b(it * 4 + 3), b(it * 4), b(it * 4 + 1), b(it * 4 + 2)) },
                width, height, Bitmap.Config.ARGB_8888)
        }.onDraw { canvas, _, image ->
            canvas.save()
            // The clip is in page units, offset by the destination. For example, dx 5, dirtyX 20
            // and dirtyWidth 80 give x from 25 to 105.
            canvas.clipRect(dx + dirtyX, dy + dirtyY, dx + dirtyX + dirtyWidth, dy + dirtyY + dirtyHeight)
            // SRC mode replaces the pixels, alpha included, instead of blending over them.
            canvas.drawBitmap(image, dx, dy, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC) })
            canvas.restore()
        }.createStep(this)

    /**
     * Uses the paint from the last render, so a font set in steps not yet drawn is not counted.
     */
    fun measureText(text: String): Float = lastPaint.toFillPaint().measureText(text)

    fun canvasToTempFilePath(dir: File, x: Float, y: Float, width: Float, height: Float, destWidth: Int, destHeight: Int,
                             fileType: String, quality: Float, onSuccess: (File) -> Unit, onFail: (Throwable) -> Unit) {
        try {
            val image = getImageData(x.toInt(), y.toInt(), width.toInt(), height.toInt()).bitmap
            // With no destination size, the output is the area times density. For example, width
            // 100 at density 3 gives 300 pixels, scaled up from the 100-pixel capture.
            val out = Bitmap.createScaledBitmap(image,
                if (destWidth > 0) destWidth else (width * density).toInt(),
                if (destHeight > 0) destHeight else (height * density).toInt(), true)
            // Only "jpg" or "jpeg" gives a JPEG; any other type gives a PNG, which ignores the
            // quality value of 0..1 scaled to 0..100.
            val jpeg = fileType == "jpg" || fileType == "jpeg"
            val file = File(dir, "tmp_${System.currentTimeMillis()}.${if (jpeg) "jpg" else "png"}")
            FileOutputStream(file).use {
                out.compress(if (jpeg) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, (quality * 100).toInt(), it)
            }
            // onSuccess runs inside the try, so anything it throws also reaches onFail.
            onSuccess(file)
        } catch (t: Throwable) {
            onFail(t)
        }
    }

    class ImageData(val bitmap: Bitmap) {
        val width get() = bitmap.width
        val height get() = bitmap.height

        /** RGBA, not premultiplied, row by row. */
        val bytes: ByteArray by lazy {
            // getPixels gives colors that are not premultiplied. Byte i comes from pixel i/4, with
            // channel i%4 in R, G, B, A order; byte 6, for example, is pixel 1's blue.
            val pixels = IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }
            ByteArray(pixels.size * 4) {
                val c = pixels[it / 4]
                when (it % 4) {
                    0 -> Color.red(c)
                    1 -> Color.green(c)
                    2 -> Color.blue(c)
                    else -> Color.alpha(c)
                }.toByte()
            }
        }
        /**
         * Each read wraps the same lazily built array in a new buffer at position 0.
         */
        val buffer: ByteBuffer get() = ByteBuffer.wrap(bytes)
    }

    /** What a drawing pass keeps between steps: the saved states and the transform a path was built under. */
    class OnDrawStates {
        val saved = ArrayDeque<MyPaint>()
        var lastState: Transform? = null
    }

    /** An action whose value is made once, when its step is, and drawn on each pass. */
    abstract class CreateExtraAction<T> : OnDrawAction {
        /**
         * Held as Any? because the value is made in onCreate, which newStep calls before any draw,
         * and the casts below rely on that.
         */
        private var extra: Any? = null

        abstract fun onCreateExtra(): T
        abstract fun onDraw(canvas: Canvas, paint: MyPaint, t: T)
        open fun onRecycle(t: T) {}

        override fun onCreate(paint: MyPaint) {
            extra = onCreateExtra()
        }

        override fun onPrepare(paint: MyPaint) {}

        @Suppress("UNCHECKED_CAST")
        override fun onDraw(canvas: Canvas, paint: MyPaint) = onDraw(canvas, paint, extra as T)

        @Suppress("UNCHECKED_CAST")
        override fun onRecycle() = onRecycle(extra as T)

        /**
         * Drawing and recycling do nothing unless set.
         */
        class Builder<T>(private val provider: () -> T) {
            private var draw: (Canvas, MyPaint, T) -> Unit = { _, _, _ -> }
            private var recycle: (T) -> Unit = {}

            fun onDraw(draw: (Canvas, MyPaint, T) -> Unit) = apply { this.draw = draw }
            fun onRecycle(recycle: (T) -> Unit) = apply { this.recycle = recycle }

            // newStep runs onCreate at once, so provider is called here, when the step is made.
            fun createStep(context: Canvas2DContext): DrawStep = context.newStep(object : CreateExtraAction<T>() {
                override fun onCreateExtra() = provider()
                override fun onDraw(canvas: Canvas, paint: MyPaint, t: T) = draw(canvas, paint, t)
                override fun onRecycle(t: T) = recycle(t)
            })
        }

        companion object {
            fun <T> builder(provider: () -> T) = Builder(provider)
        }
    }

    /** An action that sets a size before it draws. */
    abstract class SizeChangeAction : OnDrawAction {
        /**
         * One size per action, passed from onPrepare on to onDraw.
         */
        private val size = SizeF()

        abstract fun onPrepare(paint: MyPaint, size: SizeF)
        abstract fun onDraw(canvas: Canvas, paint: MyPaint, size: SizeF)

        /**
         * CLEAR mode sets every pixel inside the current clip to transparent.
         */
        fun clear(canvas: Canvas) = canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        override fun onCreate(paint: MyPaint) {}
        override fun onPrepare(paint: MyPaint) = onPrepare(paint, size)
        override fun onDraw(canvas: Canvas, paint: MyPaint) = onDraw(canvas, paint, size)
        override fun onRecycle() {}
    }

    class SizeF(var width: Float = 0f, var height: Float = 0f) {
        fun setSize(width: Float, height: Float) {
            this.width = width
            this.height = height
        }
    }

    class Transform(val scaleX: Float, val scaleY: Float, val skewX: Float, val skewY: Float,
                    val translateX: Float, val translateY: Float, val matrix: Matrix)

    class Text(val text: String, val x: Float, val y: Float, val maxWidth: Float)

    class ShadowLayer(val radius: Float, val dx: Float, val dy: Float, val shadowColor: Int)

    /** A call no factory knows: kept as a step that draws nothing. */
    class UnsupportedAction(private val method: String, private val data: JSONArray) : OnDrawAction {
        /**
         * Warns once, when the call is parsed.
         */
        override fun onCreate(paint: MyPaint) = FLog.w(TAG, "unsupported $method $data")
        override fun onPrepare(paint: MyPaint) {}
        override fun onDraw(canvas: Canvas, paint: MyPaint) {}
        override fun onRecycle() {}
    }

    companion object {
        private const val TAG = "Canvas2DContext"
        /**
         * The values accepted for lineJoin, lineCap and textAlign.
         */
        val LINE_JOINS = setOf("miter", "round", "bevel")
        val LINE_CAPS = setOf("butt", "round", "square")
        val TEXT_ALIGNS = setOf("left", "right", "center", "start", "end")
    }
}
