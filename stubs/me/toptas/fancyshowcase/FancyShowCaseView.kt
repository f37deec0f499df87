// Stand-in for the FancyShowCaseView library, which no registry here serves: a dimmed overlay
// over the whole activity that holds the inflated custom view and leaves the focused view clear.
package me.toptas.fancyshowcase

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class FancyShowCaseView private constructor(private val activity: Activity, private val builder: Builder) :
        FrameLayout(activity) {
    internal var onHidden: (() -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = OVERLAY_COLOR }

    init {
        setWillNotDraw(false)
        isClickable = true
        setOnClickListener { if (builder.closeOnTouch) hide() }
    }

    fun show() {
        if (builder.layoutResId != 0) {
            val view = LayoutInflater.from(activity).inflate(builder.layoutResId, this, false)
            addView(view)
            builder.inflateListener?.onViewInflated(view)
        }
        decor(activity).addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun hide() {
        (parent as? ViewGroup)?.removeView(this)
        onHidden?.invoke()
        onHidden = null
    }

    override fun onDraw(canvas: Canvas) {
        val overlay = Path()
        overlay.fillType = Path.FillType.EVEN_ODD
        overlay.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        builder.focusView?.takeIf { it.isShown }?.let { focus ->
            val focusAt = IntArray(2)
            val overlayAt = IntArray(2)
            focus.getLocationInWindow(focusAt)
            getLocationInWindow(overlayAt)
            val left = (focusAt[0] - overlayAt[0]).toFloat()
            val top = (focusAt[1] - overlayAt[1]).toFloat()
            val hole = RectF(left, top, left + focus.width, top + focus.height)
            if (builder.focusShape == FocusShape.CIRCLE) {
                overlay.addCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, Path.Direction.CW)
            } else {
                val radius = builder.roundRectRadius.toFloat()
                overlay.addRoundRect(hole, radius, radius, Path.Direction.CW)
            }
        }
        canvas.drawPath(overlay, paint)
    }

    class Builder(private val activity: Activity) {
        internal var layoutResId = 0
        internal var inflateListener: OnViewInflateListener? = null
        internal var focusView: View? = null
        internal var focusShape = FocusShape.CIRCLE
        internal var roundRectRadius = 0
        internal var closeOnTouch = true

        fun customView(layoutResource: Int, listener: OnViewInflateListener?) = apply {
            layoutResId = layoutResource
            inflateListener = listener
        }

        fun focusOn(view: View) = apply { focusView = view }

        fun focusShape(shape: FocusShape) = apply { focusShape = shape }

        fun roundRectRadius(radius: Int) = apply { roundRectRadius = radius }

        fun closeOnTouch(close: Boolean) = apply { closeOnTouch = close }

        fun disableFocusAnimation() = this

        fun build() = FancyShowCaseView(activity, this)
    }

    companion object {
        private val OVERLAY_COLOR = Color.argb(200, 0, 0, 0)

        private fun decor(activity: Activity) = activity.window.decorView as ViewGroup

        private fun current(activity: Activity): FancyShowCaseView? {
            val decor = decor(activity)
            return (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<FancyShowCaseView>().lastOrNull()
        }

        fun isVisible(activity: Activity) = current(activity) != null

        fun hideCurrent(activity: Activity) {
            current(activity)?.hide()
        }
    }
}
