/*
 * Moves, scales and rotates the touched view from raw touch events. Each touch point is first
 * mapped into parent coordinates. The listener stores the last single-finger point, or the last
 * two-finger distance and angle, and each move applies only the change since then. Pointer down
 * and up events reset that stored state, so adding or lifting a finger causes no jump.
 */
package torvatix.signaturecreator.customviews.gesture

import android.view.MotionEvent
import android.view.View

/**
 * One finger drags the view; two fingers pinch to scale it and turn to rotate it. Touch points
 * are taken in the parent's coordinates, so the view's own movement does not feed back.
 */
class MultiTouchListener : View.OnTouchListener {
    private var lastX = 0f
    private var lastY = 0f
    private var lastSpan = 0f
    private var lastAngle = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> rememberPointer(view, event, 0)
            MotionEvent.ACTION_POINTER_DOWN -> rememberPinch(view, event)
            MotionEvent.ACTION_POINTER_UP -> {
                if (event.pointerCount == 2) {
                    // When one of two fingers lifts, the other one becomes the drag anchor: index
                    // 1 if index 0 lifted, else index 0.
                    rememberPointer(view, event, if (event.actionIndex == 0) 1 else 0)
                } else {
                    rememberPinch(view, event)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount >= 2) {
                    val span = span(view, event)
                    val angle = angle(view, event)
                    // A zero stored span, with two fingers on one point, skips scaling so nothing
                    // is divided by zero.
                    if (lastSpan > 0f) {
                        // Scale is multiplied by the span ratio: fingers going from 20 px to 40 px
                        // apart double the current scale.
                        view.scaleX *= span / lastSpan
                        view.scaleY *= span / lastSpan
                    }
                    view.rotation += angle - lastAngle
                    lastSpan = span
                    lastAngle = angle
                } else {
                    val point = inParent(view, event, 0)
                    view.translationX += point[0] - lastX
                    view.translationY += point[1] - lastY
                    lastX = point[0]
                    lastY = point[1]
                }
            }
        }
        return true
    }

    private fun rememberPointer(view: View, event: MotionEvent, index: Int) {
        val point = inParent(view, event, index)
        lastX = point[0]
        lastY = point[1]
    }

    private fun rememberPinch(view: View, event: MotionEvent) {
        lastSpan = span(view, event)
        lastAngle = angle(view, event)
    }

    private fun inParent(view: View, event: MotionEvent, index: Int): FloatArray {
        val point = floatArrayOf(event.getX(index), event.getY(index))
        // The view's matrix holds its translation, scale and rotation. Mapping the point through
        // it and adding left and top gives the point in the parent.
        view.matrix.mapPoints(point)
        return floatArrayOf(point[0] + view.left, point[1] + view.top)
    }

    private fun span(view: View, event: MotionEvent): Float {
        val a = inParent(view, event, 0)
        val b = inParent(view, event, 1)
        return Math.hypot((b[0] - a[0]).toDouble(), (b[1] - a[1]).toDouble()).toFloat()
    }

    private fun angle(view: View, event: MotionEvent): Float {
        val a = inParent(view, event, 0)
        val b = inParent(view, event, 1)
        // The angle is atan2 of the y over x difference, in degrees. Because y grows downward, a
        // positive change turns clockwise, the same direction as View.rotation.
        return Math.toDegrees(Math.atan2((b[1] - a[1]).toDouble(), (b[0] - a[0]).toDouble())).toFloat()
    }
}
