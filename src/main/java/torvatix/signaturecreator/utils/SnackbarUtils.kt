/*
 * Shows Snackbars either as plain messages or with one action button in white text. The action
 * button forwards its click to a SnackbarActionListener, and the length argument is passed
 * straight to Snackbar.make.
 */
package torvatix.signaturecreator.utils

import android.graphics.Color
import android.support.design.widget.Snackbar
import android.view.View

import torvatix.signaturecreator.interfaces.SnackbarActionListener

object SnackbarUtils {
    fun displaySnackbar(view: View, message: String, length: Int) {
        Snackbar.make(view, message, length)
        .show()
    }

    fun displaySnackbarWithAction(view: View, message: String, length: Int, action: CharSequence, listener: SnackbarActionListener) {
        Snackbar.make(view, message, length).apply {

            setActionTextColor(Color.WHITE)
            setAction(action) {
                listener.onActionButtonClick()
            }
        }
        .show()
    }
}
