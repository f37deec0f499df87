/*
 * Callbacks that report a chosen typeface and its position, style flags and signature text size.
 */
package torvatix.signaturecreator.interfaces

import android.graphics.Typeface

interface OnSignatureSelection{
    fun onSignatureSelected(typeface: Typeface, position: Int)
    fun onStyleChanged(bold: Boolean, italic: Boolean, underline:Boolean)
    fun onSignatureSizeChanged(textSize: Int)
}
