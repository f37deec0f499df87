/*
 * Draws finger strokes into an offscreen bitmap the size of the view, and onDraw paints that
 * bitmap. Touch-down records the start point and time and draws a dot. Each move or lift then
 * calls lineTo for its batched samples and then for the current point. lineTo sets the shared
 * paint's width from the speed since the previous sample and draws one segment. The last point and
 * time carry over from one sample to the next, so the samples must arrive in order.
 */
package torvatix.signaturecreator.customviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Finger-drawing view. Strokes go into a bitmap that onDraw paints over the background, so the
 * drawing cache holds the signature. A slow stroke is drawn at the maximum width and a fast one
 * thins towards the minimum; widths are given in dp.
 */
class DrawingView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.BLACK
    }
    /**
     * Widths are kept in pixels; the setters take dp and multiply them by this density.
     */
    private val density = resources.displayMetrics.density
    private var minStrokeWidth = density
    private var maxStrokeWidth = 5 * density
    private var drawing: Bitmap? = null
    private var drawingCanvas: Canvas? = null
    private var lastX = 0f
    private var lastY = 0f
    private var lastTime = 0L

    fun setPenColor(color: Int) {
        paint.color = color
    }

    fun setMinWidth(width: Int) {
        minStrokeWidth = width * density
    }

    fun setMaxWidth(width: Int) {
        maxStrokeWidth = width * density
    }

    fun clear() {
        drawing?.eraseColor(Color.TRANSPARENT)
        invalidate()
    }

    /**
     * A new bitmap is made on every non-empty size change and the old one is copied to its
     * top-left corner. Strokes survive a resize, but anything outside the new bounds is cut off.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            val old = drawing
            drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            drawingCanvas = Canvas(drawing!!)
            old?.let { drawingCanvas!!.drawBitmap(it, 0f, 0f, null) }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawing?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
                lastTime = event.eventTime
                paint.strokeWidth = maxStrokeWidth
                // A tap with no movement still leaves a round dot at the maximum width.
                drawingCanvas?.drawPoint(lastX, lastY, paint)
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Batched samples are replayed oldest first, so a fast stroke keeps its curve
                // instead of becoming one straight segment.
                for (i in 0 until event.historySize) {
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalEventTime(i))
                }
                lineTo(event.x, event.y, event.eventTime)
            }
        }
        invalidate()
        return true
    }

    private fun lineTo(x: Float, y: Float, time: Long) {
        // Speed uses the straight-line distance from the previous sample. The elapsed time below
        // is floored at 1 ms, so samples that share a timestamp still give a finite speed.
        val distance = Math.hypot((x - lastX).toDouble(), (y - lastY).toDouble()).toFloat()
        // In dp per millisecond; at FAST_VELOCITY and above the line is at its thinnest.
        val velocity = distance / Math.max(1L, time - lastTime) / density
        val thinning = Math.min(1f, velocity / FAST_VELOCITY)
        // With the default widths at density 2 (2 px min, 10 px max), 30 px in 10 ms is 1.5 dp/ms
        // and thinning is 0.5, so the width is 10 - 8 × 0.5 = 6 px. At 60 px in 10 ms or faster
        // the width is 2 px.
        paint.strokeWidth = maxStrokeWidth - (maxStrokeWidth - minStrokeWidth) * thinning
        drawingCanvas?.drawLine(lastX, lastY, x, y, paint)
        lastX = x
        lastY = y
        lastTime = time
    }

    companion object {
        private const val FAST_VELOCITY = 3f
    }
}
