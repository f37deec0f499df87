/*
 * Robolectric tests of the saved signatures grid and the single signature screen. Each test writes
 * blue 300 × 200 PNGs into the secure signature folder, opens screens on them and checks the
 * intents they start. These cover a grid click, share, delete with its confirmation, and PNG or
 * PDF export into the open folder followed by view and share offers. Setup grants storage, marks
 * the view intro as seen and registers the png and pdf MIME types that the view and share intents
 * report.
 */
package torvatix.signaturecreator

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import com.itextpdf.text.pdf.PdfReader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import torvatix.signaturecreator.activities.SignatureCollectionActivity
import torvatix.signaturecreator.activities.SingleSignatureViewActivity
import torvatix.signaturecreator.utils.Constant
import torvatix.signaturecreator.utils.PreferenceHelper
import java.io.File

/** Signature collection and the single signature screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CollectionTest : AppTest() {
    private val storage get() = Environment.getExternalStorageDirectory()
    private val exports get() = File(storage, Constant.SIGNATURE_DIRECTORY_OPEN)

    @Before
    fun setUp() {
        grantStorage()
        PreferenceHelper.setSPBoolean(app(), PreferenceHelper.SP_INTRO_VIEW_SIGNATURE, true)
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
    }

    private fun signature(name: String): File {
        val folder = File(storage, Constant.SIGNATURE_DIRECTORY_SECURE).apply { mkdirs() }
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // PNG is lossless, so quality 100 has no effect; these exact bytes are what the PNG export
        // must copy.
        return File(folder, name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    private fun single(file: File) = Robolectric.buildActivity(SingleSignatureViewActivity::class.java,
            Intent().putExtra(Constant.INTENT_SINGLE_SIGNATURE_PATH, file.absolutePath)).setup().get().also { idle(100) }

    private fun export(activity: SingleSignatureViewActivity, which: Int) {
        shadowOf(activity).clickMenuItem(R.id.menuExport)
        clickAlertItem(latestAlert(), which)
        idle(100)
    }

    /** Picks View, then Share, from the dialog offered after an export, and returns both intents. */
    private fun viewAndShare(activity: SingleSignatureViewActivity): List<Intent> {
        val offer = latestAlert()
        clickAlertItem(offer, 0)
        val view = nextStarted(activity)!!
        // The same offer dialog is clicked again for Share. Share starts a chooser, so the intent
        // wrapped inside it is returned.
        clickAlertItem(offer, 1)
        return listOf(view, nextStarted(activity)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!)
    }

    @Test
    fun gridShowsSavedSignaturesOrTheEmptyText() {
        val first = signature("a.png")
        signature("b.png")
        var activity = Robolectric.buildActivity(SignatureCollectionActivity::class.java).setup().get()
        idle(1100)
        val grid = activity.findViewById<RecyclerView>(R.id.photoRecyclerView)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.txtEmptyView).visibility)
        val row = grid.findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()
        val path = nextStarted(activity)!!.getStringExtra(Constant.INTENT_SINGLE_SIGNATURE_PATH)
        // The grid's order is not asserted, so the first row may open either file.
        assertTrue(path == first.absolutePath || path == File(first.parent, "b.png").absolutePath)

        // With the folder gone entirely, the screen must show its empty text.
        File(storage, Constant.SIGNATURE_DIRECTORY_SECURE).deleteRecursively()
        activity = Robolectric.buildActivity(SignatureCollectionActivity::class.java).setup().get()
        idle(1100)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txtEmptyView).visibility)
    }

    @Test
    fun singleSignatureShowsAndShares() {
        val file = signature("a.png")
        val activity = single(file)
        assertNotNull(activity.findViewById<ImageView>(R.id.singleSignatureView).drawable)
        shadowOf(activity).clickMenuItem(R.id.menuShare)
        val send = nextStarted(activity)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Files from the secure folder are shared as content URIs from the app's provider under a
        // signatures path.
        assertEquals("content://com.torvatix.signaturecreator.provider/signatures/a.png",
                send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun deleteAsksThenDeletesAndCloses() {
        val file = signature("a.png")
        val activity = single(file)
        shadowOf(activity).clickMenuItem(R.id.menuDelete)
        // Negative keeps the file and the screen open; positive deletes the file, shows a toast
        // and finishes.
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(file.exists())
        assertFalse(activity.isFinishing)
        shadowOf(activity).clickMenuItem(R.id.menuDelete)
        clickAlertButton(DialogInterface.BUTTON_POSITIVE)
        assertFalse(file.exists())
        assertEquals(app().getString(R.string.signature_deleted), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)

        // A new screen on the now missing file must report that the delete failed.
        val again = single(file)
        shadowOf(again).clickMenuItem(R.id.menuDelete)
        clickAlertButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app().getString(R.string.failed_to_delete_signature), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun exportPngCopiesIntoOpenFolder() {
        val file = signature("a.png")
        val activity = single(file)
        export(activity, 0)
        // The export is named after the hash code of the source's absolute path, so the same
        // source always maps to the same name.
        val copy = File(exports, "PNG/" + file.absolutePath.hashCode() + ".png")
        assertArrayEquals(file.readBytes(), copy.readBytes())
        val (view, share) = viewAndShare(activity)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("image/png", view.type)
        assertEquals("content://com.torvatix.signaturecreator.provider/exports/PNG/" + copy.name, view.dataString)
        assertEquals("image/png", share.type)
    }

    @Test
    fun exportPdfWritesOneA4PagePerImage() {
        val file = signature("a.png")
        val activity = single(file)
        export(activity, 1)
        val pdf = File(exports, "PDF/" + file.absolutePath.hashCode() + ".pdf")
        val reader = PdfReader(pdf.absolutePath)
        assertEquals(1, reader.numberOfPages)
        // 595 × 842 points is A4 in PDF units; the tolerance of 1 covers rounding.
        assertEquals(595f, reader.getPageSize(1).width, 1f)
        assertEquals(842f, reader.getPageSize(1).height, 1f)
        val (view, share) = viewAndShare(activity)
        assertEquals("application/pdf", view.type)
        assertEquals("application/pdf", share.type)
    }

    @Test
    fun exportFailuresShowSnackbars() {
        val file = signature("a.png")
        // A plain file in place of the export folder makes both PNG and PDF export fail, each
        // tried on a fresh screen.
        exports.writeText("a file where the export folder should be")
        for ((which, message) in listOf(0 to R.string.failed_to_create_image, 1 to R.string.failed_to_create_document)) {
            val activity = single(file)
            export(activity, which)
            assertEquals(app().getString(message), snackbarText(activity))
        }
        exports.delete()
        val activity = single(file)
        // The source is overwritten after the screen has loaded, so PDF export fails and must
        // leave no PDF file behind.
        file.writeText("no longer a picture")
        export(activity, 1)
        assertEquals(app().getString(R.string.failed_to_create_document), snackbarText(activity))
        assertFalse(File(exports, "PDF/" + file.absolutePath.hashCode() + ".pdf").exists())
    }
}
