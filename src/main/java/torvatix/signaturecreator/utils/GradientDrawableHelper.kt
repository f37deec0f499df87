/*
 * Builds two-colour, top-to-bottom GradientDrawables. One method reads the gradient type from a
 * stored preference and sizes a radial radius from the view height. The other takes the type
 * directly and uses a fixed radius.
 */
package torvatix.signaturecreator.utils

import android.content.Context
import android.graphics.drawable.GradientDrawable

object GradientDrawableHelper {
    private val radialGradientRadius = 150f
    private val ratioRadiusHeight = 3

    fun getGradientDrawable(context: Context, color1: Int, color2: Int, viewHeight : Int): GradientDrawable {
        val gd = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(color1, color2))


        // Stored values 0, 1 and 2 choose linear, sweep and radial. Any other value leaves the
        // drawable's type unset.
        val gradientBackgroundType = PreferenceHelper.getSPInt(context, PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE, 0)
        when(gradientBackgroundType) {
            0 -> {
                gd.gradientType = GradientDrawable.LINEAR_GRADIENT
            }
            1 -> {
                gd.gradientType = GradientDrawable.SWEEP_GRADIENT
            }
            2 -> {
                gd.gradientType = GradientDrawable.RADIAL_GRADIENT
                // The integer division happens before the float conversion, so a 400 px view gives
                // 400 / 3 = 133 and a radius of 133f.
                gd.gradientRadius = (viewHeight / ratioRadiusHeight).toFloat()
            }
        }
        return gd
    }

    fun getGradientDrawableByType(color1: Int, color2: Int, gradientType: Int): GradientDrawable {
        val gd = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(color1, color2))
        gd.gradientType = gradientType
        if (gradientType == GradientDrawable.RADIAL_GRADIENT) {
            gd.gradientRadius = radialGradientRadius
        }
        return gd
    }
}
