/*
 * Collects the absolute path of every entry in the secure signature directory on a background
 * thread. It then passes the list to OnSignaturesCollection on the main thread.
 */
package torvatix.signaturecreator.tasks

import android.os.AsyncTask
import android.os.Environment

import torvatix.signaturecreator.utils.Constant

import java.io.File
import java.util.ArrayList

class GetAllSignatureCollectionsTask(private var callback: GetAllSignatureCollectionsTask.OnSignaturesCollection) : AsyncTask<Void, Void, List<String>>() {
    override fun doInBackground(vararg params: Void?): List<String>? {
        val allPhotos = ArrayList<String>()
        val folder = File(Environment.getExternalStorageDirectory().toString() + File.separator + Constant.SIGNATURE_DIRECTORY_SECURE)

        // A missing folder gives an empty list, and unlike the other tasks this one creates no
        // folder.
        if (folder.exists() && folder.isDirectory) {
            // listFiles returns null on an I/O error, which lists nothing.
            val listFile = folder.listFiles().orEmpty()
            for (i in 0 until listFile.size) {

                val imageFile = listFile[i]
                // Nothing is filtered, so subfolders and files of any type are included. The order
                // is whatever listFiles returns, and that order is not guaranteed.
                allPhotos.add(imageFile.absolutePath)
            }
        }
        return allPhotos
    }

    override fun onPostExecute(result: List<String>) {
        super.onPostExecute(result)
        callback.onSignaturesLoaded(result)
    }

    interface OnSignaturesCollection {
        fun onSignaturesLoaded(signatures: List<String>)
    }
}
