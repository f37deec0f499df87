/*
 * Collects typefaces into one list, with externally loaded fonts first and then every file in the
 * app's fonts asset folder. An IOException from listing the assets is printed, and the fonts
 * gathered so far are still returned.
 */
package torvatix.signaturecreator.utils

import android.content.Context
import android.graphics.Typeface

import java.io.IOException
import java.util.ArrayList

fun getFontsList(context:Context): List<Typeface?>? {
    val allFontsList: MutableList<Typeface?> = ArrayList()
    //get additional external font list
    allFontsList.addAll(CustomFontUtils().loadExternalFonts())
    //get default font list
    val assetManager = context.assets
    var files: Array<String>? = null

    try {
        files = assetManager.list("fonts")

        // An empty or null listing adds no asset fonts, leaving only the external ones.
        if (files != null && files.isNotEmpty()) {
            for (i in files.indices) {
                val font = files[i]
                val typeFace = Typeface.createFromAsset(context.assets, "fonts/$font")
                allFontsList.add(typeFace)
            }
        }
    } catch (e1: IOException) {
        e1.printStackTrace()
    }
    return allFontsList
}
