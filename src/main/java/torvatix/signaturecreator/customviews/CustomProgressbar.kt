package torvatix.signaturecreator.customviews

import android.app.ProgressDialog
import android.content.Context

/**
 * One modal progress dialog for the whole app. Showing again replaces the dialog already shown;
 * hiding with none shown does nothing.
 */
object CustomProgressbar {
    private var progressDialog: ProgressDialog? = null

    fun showProgressBar(context: Context, cancelable: Boolean) {
        hideProgressBar()
        progressDialog = ProgressDialog(context).apply {
            isIndeterminate = true
            setCancelable(cancelable)
            show()
        }
    }

    fun hideProgressBar() {
        progressDialog?.let {
            try {
                it.dismiss()
            } catch (e: IllegalArgumentException) {
                // The window that held the dialog is already gone.
            }
        }
        progressDialog = null
    }
}
