/*
 * Runs as an AsyncTask: onPreExecute shows a progress bar, doInBackground writes the PDF off the
 * main thread and leaves the output location in path, and onPostExecute reads path to report the
 * result. Success is judged only by whether a file exists at path. The callback gets that path, or
 * an empty string when no file exists. On success, selectedImages is cleared, and this empties the
 * caller's own list because it is the same object.
 */
package torvatix.signaturecreator.document

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.provider.MediaStore

import com.itextpdf.text.Document
import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.pdf.PdfWriter

import torvatix.signaturecreator.R
import torvatix.signaturecreator.customviews.CustomProgressbar
import torvatix.signaturecreator.utils.Constant

import java.io.File
import java.io.FileOutputStream

/**
 * Builds one PDF from the image files in selectedImages, one image per A4 page. It is saved as
 * signatureFileId plus pdf_ext in the pdf_dir subfolder of the open signature directory.
 */
class CreateDocumentTask(private var context: Context, private var docPath: String, private var signatureFileId: String,
                         private var selectedImages: MutableList<String>, private var callback: CreateDocumentTask.DocumentOperationCallback) : AsyncTask<Void, Void, Void>() {
    /**
     * Holds the folder path first and then the full file path. It is set in doInBackground and
     * read in onPostExecute, so it stays empty until the background step runs.
     */
    private var path: String = ""
    override fun onPreExecute() {
        super.onPreExecute()
        CustomProgressbar.showProgressBar(context, false)
    }

    override fun doInBackground(vararg params: Void?): Void? {
        val signatureCollectionOpenFolder = File(Environment.getExternalStorageDirectory().toString() + File.separator + Constant.SIGNATURE_DIRECTORY_OPEN)
        if (!signatureCollectionOpenFolder.exists()) {
            signatureCollectionOpenFolder.mkdirs()
        }

        // mkdir below creates only the last folder level, so this depends on the parent folder
        // made just above.
        path  = Environment.getExternalStorageDirectory().absolutePath + File.separator + Constant.SIGNATURE_DIRECTORY_OPEN + File.separator + context.getString(R.string.pdf_dir) + File.separator
        val folder = File(path)
        if (!folder.exists()) {
            //Create the PDF folder
            val success = folder.mkdir()
            // Returning here leaves path naming the folder that could not be made, so
            // onPostExecute finds no file and reports an empty string.
            if (!success) {
                return null
            }

        }
        this.path = path + signatureFileId + context.getString(R.string.pdf_ext)

        // With zero margins, the absolute position set later is measured from the page edge.
        var document = Document(PageSize.A4, 0f, 0f, 0f, 0f)
        var documentRect = document.getPageSize();
        try {
            PdfWriter.getInstance(document, FileOutputStream(this.path))
            document.open()

            for (i in 0 until selectedImages.size) {
                // The bitmap is decoded only for its pixel size, which is compared directly with
                // the page size in points. A4 is 595 by 842, so a 1000 by 500 image exceeds the
                // width and is stretched to 545 by 792, whatever its aspect ratio.
                var bmp: Bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(File(selectedImages[i])));
                var image = Image.getInstance(selectedImages.get(i))
                if (bmp.width > documentRect.width || bmp.height > documentRect.height) {
                    image.scaleAbsolute(documentRect.width - 50f, documentRect.height - 50f);
                } else {
                    // A smaller image keeps its own size less 50 on each side, so 300 by 200 is
                    // drawn at 250 by 150.
                    image.scaleAbsolute(bmp.width - 50f, bmp.height - 50f);
                }
                // Centres the image on the page, so a 545 by 792 image lands at (25, 25).
                image.setAbsolutePosition((documentRect.width - image.getScaledWidth()) / 2, (documentRect.height - image.getScaledHeight()) / 2);
                image.setBorder(Image.BOX);
                document.add(image)
                // Starting a new page after every image puts exactly one image on each page.
                document.newPage()

            }
            document.close()
        } catch (e: Exception) {
            e.printStackTrace()
            // A page that failed leaves no usable PDF, so the file is removed and onPostExecute
            // reports the failure.
            File(this.path).delete()
            return null
        }

        document.close()
        return null
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        CustomProgressbar.hideProgressBar()
        if (File(path).exists()) {
            MediaScannerConnection.scanFile(
                context, arrayOf(File(path).absolutePath),
                null
            ) { path, uri ->
                //media scanning completed
            }
            // Clearing happens only on success, so after a failure the caller keeps its selection.
            selectedImages.clear()
            callback.onDocumentCreateSuccessfully(path)
        } else {
            callback.onDocumentCreateSuccessfully("")
        }
    }

    /**
     * Used for both outcomes: an empty path means no PDF was written.
     */
    interface DocumentOperationCallback {
        fun onDocumentCreateSuccessfully(path: String)
    }
}
