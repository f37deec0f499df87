/*
 * Runs as an AsyncTask that shows a progress bar, copies the file in the background and hides the
 * bar once the copy is done. doInBackground returns whether the copy exists. The path field
 * carries the destination to onPostExecute, which triggers a media scan and passes the path to the
 * callback, or an empty string on failure.
 */
package torvatix.signaturecreator.tasks

import android.content.Context
import android.media.MediaScannerConnection
import android.os.AsyncTask
import android.os.Environment

import torvatix.signaturecreator.R
import torvatix.signaturecreator.customviews.CustomProgressbar
import torvatix.signaturecreator.utils.Constant

import java.io.File

/**
 * Copies inputFile into the png_dir subfolder of the open signature directory, named signatureFileId
 * plus png_ext. It then asks the media scanner to index the copy.
 */
class CopySignatureToOpenDirTask(private var context: Context, private var inputFile: File, private var signatureFileId: String, private var callback: CopySignatureToOpenDirTask.ImagetOperationCallback) : AsyncTask<Void, Void, Boolean>() {
    private var path: String = ""
    override fun onPreExecute() {
        super.onPreExecute()
        CustomProgressbar.showProgressBar(context, false)
    }

    override fun doInBackground(vararg params: Void?): Boolean {
        val signatureCollectionOpenFolder =
            File(Environment.getExternalStorageDirectory().toString() + File.separator + Constant.SIGNATURE_DIRECTORY_OPEN)
        if (!signatureCollectionOpenFolder.exists()) {
            signatureCollectionOpenFolder.mkdirs()
        }

        path  = Environment.getExternalStorageDirectory().absolutePath + File.separator + Constant.SIGNATURE_DIRECTORY_OPEN + File.separator + context.getString(R.string.png_dir) + File.separator
        val folder = File(path)
        if (!folder.exists()) {
            //Create the PNG folder
            val success = folder.mkdir()
            // Returning false here means onPostExecute never reads the half-built path.
            if (!success) {
                return false
            }

        }
        this.path = path + signatureFileId + context.getString(R.string.png_ext)
        // With overwrite set to true, an earlier copy with the same signatureFileId is replaced.
        // Kotlin's copyTo throws if inputFile does not exist.
        val targetFile: File = inputFile.copyTo(File(this.path), true)
        return targetFile.exists()
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        CustomProgressbar.hideProgressBar()
        if (result) {
            MediaScannerConnection.scanFile(
                context, arrayOf(File(path).absolutePath),
                null
            ) { path, uri ->
                //media scanning completed
            }
            callback.onImageCreateSuccessfully(path)
        } else {
            callback.onImageCreateSuccessfully("")
        }
    }

    /**
     * An empty path passed to onImageCreateSuccessfully means the copy failed.
     */
    interface ImagetOperationCallback {
        fun onImageCreateSuccessfully(path: String)
    }
}
