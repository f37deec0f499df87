/*
 * Saves a signature bitmap as a PNG file in a fixed folder under external storage, then either
 * shares it or offers to open it. The work runs as an AsyncTask. onPreExecute shows a progress
 * bar, doInBackground writes the file off the main thread, and onPostExecute hides the progress
 * bar. A null result means nothing was saved, and in that case only the progress bar is hidden.
 */
package torvatix.signaturecreator.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.AsyncTask
import android.os.Environment
import android.os.Handler
import android.view.View
import android.support.design.widget.Snackbar

import torvatix.signaturecreator.R
import torvatix.signaturecreator.activities.SingleSignatureViewActivity
import torvatix.signaturecreator.customviews.CustomProgressbar

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class SignatureSaveShareTask(val activity: Activity, val isShare: Boolean, val parentView: View) : AsyncTask<Bitmap, Void, File>() {

    /**
     * Holds the file being written; doInBackground sets it to null when compression fails or an
     * IOException occurs, so the returned value reports success.
     */
    private var result: File? = null
    override fun onPreExecute() {
        super.onPreExecute()
        CustomProgressbar.showProgressBar(activity, false)
    }

    override fun onPostExecute(result: File?) {
        super.onPostExecute(result)
        if (result != null) {
            // Scanning, hiding the progress bar and the share or snackbar step all run 1000 ms
            // after the background work finishes.
            Handler().postDelayed({
                MediaScannerConnection.scanFile(activity, arrayOf(result.absolutePath), null) { _, _ -> }
                CustomProgressbar.hideProgressBar()

                if (isShare) {
                    shareFile(activity, result.absolutePath)
                } else {
                    val intentView = Intent(activity, SingleSignatureViewActivity::class.java).putExtra(Constant.INTENT_SINGLE_SIGNATURE_PATH, result.absolutePath)
                    Snackbar.make(parentView, activity.getString(R.string.signature_saved), Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.WHITE)
                            .setAction(R.string.view) {
                                activity.startActivity(intentView)
                            }.show()
                }
            },1000)
        } else {
            // Failure shows no message to the user; the progress bar is simply dismissed.
            CustomProgressbar.hideProgressBar()
        }
    }

    override fun doInBackground(vararg params: Bitmap?): File? {
        // mkdirs creates any missing parent folders, and its boolean result is not checked.
        val path = Environment.getExternalStorageDirectory().toString() + File.separator + Constant.SIGNATURE_DIRECTORY_SECURE
        val dirs = File(path)
        if (!dirs.exists())
            dirs.mkdirs()
        // The quoted parts are literal text, so the name starts with a dot and ends in .png; the S
        // field adds milliseconds, so saves within the same second still get different names.
        val fileName = SimpleDateFormat("'.torvaTixSignatureCreatorSignature_'yyyy-MM-dd_HH-mm-ss.S'.png'").format(Date())

        result = File(dirs.toString(), fileName)
        var fOut: FileOutputStream? = null
        // Any I/O failure while writing or closing yields no result
        try {
            try {
                fOut = FileOutputStream(result)
                // PNG is lossless, so the quality value 100 has no effect; compress returning
                // false marks the save as failed.
                if (params[0]?.compress(Bitmap.CompressFormat.PNG, 100, fOut)!!) {
                    MediaScannerConnection.scanFile(activity, arrayOf(result?.absolutePath), null) { _, _ -> }
                } else {
                    result = null
                }
            }  finally {
                // The stream is closed even when compress fails, and an IOException from close is
                // caught by the outer block.
                fOut?.close()
            }
        } catch (e: IOException) {
            result = null
        }

        return result
    }
}
