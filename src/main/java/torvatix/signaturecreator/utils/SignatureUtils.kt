/*
 * Captures a view's rendered content as a bitmap through its drawing cache and passes the copy to
 * SignatureSaveShareTask for saving or sharing.
 */
package torvatix.signaturecreator.utils

import android.app.Activity
import android.graphics.Bitmap
import android.view.View

fun signatureSaveShare(activity: Activity, view: View, parentView: View, isShare: Boolean) {
    view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
    view.isDrawingCacheEnabled = true
    view.buildDrawingCache()
    val viewCache = view.drawingCache
    // The copy is made before the cache is disabled on the next line, because disabling it
    // discards the cached bitmap.
    val bitmapImage = viewCache.copy(viewCache.config, false)
    view.isDrawingCacheEnabled = false
    SignatureSaveShareTask(activity, isShare, parentView).execute(bitmapImage)
}
