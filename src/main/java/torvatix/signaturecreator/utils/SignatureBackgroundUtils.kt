/*
 * Applies the saved signature background to views, reading every choice from PreferenceHelper.
 * loadSignatureBackground first reads the primary background type: 0 paints either one stored
 * color or a two-color gradient sized to the given view height, and 1 loads an image from a stored
 * gallery or live path. Image loads go through loadBackgroundImage, which fetches the bitmap on a
 * worker thread and sets it on the view later from the main thread, so the background can change
 * after the call has returned. loadSettingsColorBackgroundSample renders the same two stored
 * colors as linear, sweep and radial gradient previews.
 */
package torvatix.signaturecreator.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.View
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import torvatix.signaturecreator.R
import java.io.IOException

class SignatureBackgroundUtils {
    /**
     * Used only as the name of the worker thread.
     */
    private val TAG_PICASSO_IMAGE_LOADER = "PicassoImageLoader"

    fun loadSignatureBackground(context: Context, view: View, viewHeight: Int) {
        // With nothing saved this is 0; a value other than 0 or 1 matches no branch and leaves the
        // view's background as it was.
        val primaryBackgroundType = PreferenceHelper.getSPInt(context, PreferenceHelper.SP_BACKGROUND_TYPE, 0)
        when (primaryBackgroundType) {
            0 -> {
                // This subtype defaults to 1, so with nothing saved the view gets a gradient built
                // from the two default colors rather than a flat color.
                val bgColorType = PreferenceHelper.getSPInt(context, PreferenceHelper.SP_BACKGROUND_TYPE_COLOR, 1)
                // Color 1 is read for both subtypes; the resource color applies only when nothing
                // has been stored under the key.
                val backgroundColor1 = PreferenceHelper.getSPInt(context, PreferenceHelper.SP_BG_COLOR_1, context.resources.getColor(R.color.default_bg_color_1))
                when (bgColorType) {
                    0 -> view.setBackgroundColor(backgroundColor1)

                    1 -> {
                        val backgroundColor2 = PreferenceHelper.getSPInt(context, PreferenceHelper.SP_BG_COLOR_2, context.resources.getColor(R.color.default_bg_color_2))
                        val gradientDrawable = GradientDrawableHelper.getGradientDrawable(context, backgroundColor1, backgroundColor2, viewHeight)
                        view.setBackground(gradientDrawable)
                    }
                }
            }
            1 -> {
                val bgImageType = PreferenceHelper.getSPInt(context, PreferenceHelper.SP_BACKGROUND_TYPE_IMAGE, 0)
                when (bgImageType) {
                    0 -> {
                        val imagePathLocal = PreferenceHelper.getSPString(context, PreferenceHelper.SP_BG_IMAGE_PATH_GALLERY, "")
                        // The path defaults to an empty string, so with none saved no load starts
                        // and the background stays unchanged.
                        if (imagePathLocal.length > 0) {
                            // bgImageType is passed on as the load type: 0 loads with Picasso's
                            // default policy, and 1 tries the cache first under OFFLINE.
                            loadBackgroundImage(context, bgImageType, view, imagePathLocal)
                        }
                    }
                    1 -> {
                        val imagePathLive = PreferenceHelper.getSPString(context, PreferenceHelper.SP_BG_IMAGE_PATH_LIVE, "")
                        if (imagePathLive.length > 0) {
                            loadBackgroundImage(context, bgImageType, view, imagePathLive)
                        }
                    }
                }
            }
        }
    }

    fun loadSettingsColorBackgroundSample(context: Context, linearGradientView: View, sweepGradientView: View, radialGradientView: View) {
        // linear gradient
        val backgroundColor1 = PreferenceHelper.getSPInt(context, PreferenceHelper.SP_BG_COLOR_1, context.resources.getColor(R.color.default_bg_color_1))
        val backgroundColor2 = PreferenceHelper.getSPInt(context, PreferenceHelper.SP_BG_COLOR_2, context.resources.getColor(R.color.default_bg_color_2))
        // All three previews share the two stored colors, so they differ only in gradient type.
        val linearGradientDrawable = GradientDrawableHelper.getGradientDrawableByType(backgroundColor1, backgroundColor2, GradientDrawable.LINEAR_GRADIENT)
        linearGradientView.setBackground(linearGradientDrawable)

        // sweep gradient
        val sweepGradientDrawable = GradientDrawableHelper.getGradientDrawableByType(backgroundColor1, backgroundColor2, GradientDrawable.SWEEP_GRADIENT)
        sweepGradientView.setBackground(sweepGradientDrawable)

        // radial gradient
        val radialGradientDrawable = GradientDrawableHelper.getGradientDrawableByType(backgroundColor1, backgroundColor2, GradientDrawable.RADIAL_GRADIENT)
        radialGradientView.setBackground(radialGradientDrawable)
    }

    private fun loadBackgroundImage(context: Context, type: Int, view: View, imagePath: String) {
        // Picasso's get() blocks and must not run on the main thread, so each call loads on its
        // own HandlerThread, which ends once the load has run.
        val handlerThread = HandlerThread(TAG_PICASSO_IMAGE_LOADER)
        handlerThread.start()
        val handler = Handler(handlerThread.looper)
        handler.post({
            var bitmap: Bitmap? = null
            try {
                when (type) {
                    0 -> bitmap = Picasso.with(context)
                            .load(imagePath)
                            .get()

                    1 -> bitmap = Picasso.with(context)
                            .load(imagePath)
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .get()
                }

            } catch (e: IOException) {
                // An IOException, such as a cache miss under OFFLINE, leads to one more load
                // without the policy. If that fails too, no bitmap is produced.
                try {
                    bitmap = Picasso.with(context)
                            .load(imagePath)
                            .get()
                } catch (retryError: IOException) {
                    retryError.printStackTrace()
                }
                e.printStackTrace()
            } finally {
                // bitmap stays null when the type matched neither branch or when both the first
                // load and the retry failed, and then the view keeps its old background.
                if (bitmap != null) {
                    // The load ran on the worker thread, so the view is only touched on the main
                    // thread.
                    Handler(Looper.getMainLooper()).post {
                        view.setBackground(BitmapDrawable(context.resources, bitmap))
                    }
                }
            }
        })
        // Called straight after posting, without waiting; quitSafely still lets the message
        // already queued run before the looper stops.
        handlerThread.quitSafely()
    }
}
