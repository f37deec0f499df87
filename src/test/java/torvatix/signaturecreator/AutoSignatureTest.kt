/*
 * Robolectric tests of the auto signature screen. They cover how typed text fills the preview, the
 * first row and a saved preference, and how font picks, pen colour and the bold, italic and
 * underline dialog are applied and restored on reopening. They also cover the PNG save, the
 * sliding panel and bottom sheet, dragging and pinching the preview, and fonts from an external
 * folder joining the list. Before each test the intro flag is set and storage is granted; small
 * helpers look up the preview, the font list, its adapter and its rows.
 */
package torvatix.signaturecreator

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.os.SystemClock
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import torvatix.signaturecreator.activities.AutoSignatureActivity
import torvatix.signaturecreator.adapters.SignatureAdapter
import torvatix.signaturecreator.utils.Constant
import torvatix.signaturecreator.utils.PreferenceHelper
import java.io.File

/**
 * Native graphics gives real bitmaps, so the saved PNG can be decoded and measured.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AutoSignatureTest : AppTest() {
    /**
     * As a getter, the path is rebuilt from the storage directory on each use rather than fixed
     * when the test object is made.
     */
    private val fontFolder get() = File(Environment.getExternalStorageDirectory(), Constant.EXTERNAL_FONT_DIRECTORY)

    @Before
    fun setUp() {
        PreferenceHelper.setSPBoolean(app(), PreferenceHelper.SP_INTRO_AUTO_SIGNATURE, true)
        grantStorage()
    }

    private fun open(): AutoSignatureActivity {
        // setup() takes the activity through create, start, resume and visible before the idle.
        val activity = Robolectric.buildActivity(AutoSignatureActivity::class.java).setup().get()
        idle(500)
        return activity
    }

    private fun preview(activity: AutoSignatureActivity) = activity.findViewById<TextView>(R.id.txtSignature)
    private fun list(activity: AutoSignatureActivity) = activity.findViewById<RecyclerView>(R.id.recyclerView)
    private fun adapter(activity: AutoSignatureActivity) = list(activity).adapter as SignatureAdapter
    /**
     * Rows come from view holders, so the position must be laid out; the external font test
     * scrolls to position 3 before reading it.
     */
    private fun row(activity: AutoSignatureActivity, position: Int) =
            list(activity).findViewHolderForAdapterPosition(position)!!.itemView as TextView

    @Test
    fun typingAndFontPickAreShownAndKept() {
        var activity = open()
        // Two rows to start with: row 1 is selected while no font has been picked, and the text
        // panel is not shifted.
        assertEquals(2, adapter(activity).itemCount)
        assertTrue(row(activity, 1).isSelected)
        assertEquals(0f, activity.findViewById<View>(R.id.edtSignatureParent).translationY, 0f)

        // Surrounding spaces are trimmed in the preview, in row 0 and in the saved preference
        // alike.
        activity.findViewById<EditText>(R.id.edtSignature).setText("  Jane Doe ")
        idle(100)
        assertEquals("Jane Doe", preview(activity).text.toString())
        assertEquals(View.VISIBLE, preview(activity).visibility)
        assertEquals("Jane Doe", row(activity, 0).text.toString())
        assertEquals("Jane Doe", PreferenceHelper.getSPString(app(), PreferenceHelper.SP_SIGNATURE, ""))

        row(activity, 0).performClick()
        idle(100)
        assertSame(adapter(activity).fonts[0], preview(activity).typeface)
        // Reading with a default of 1 shows that the 0 was really written and is not the fallback.
        assertEquals(0, PreferenceHelper.getSPInt(app(), PreferenceHelper.SP_TYPEFACE_POSITION, 1))
        assertTrue(row(activity, 0).isSelected)
        assertFalse(row(activity, 1).isSelected)

        // Blank text hides the preview instead of showing spaces.
        activity.findViewById<EditText>(R.id.edtSignature).setText("   ")
        assertEquals(View.GONE, preview(activity).visibility)
        activity.findViewById<EditText>(R.id.edtSignature).setText("Jane")

        // The colour is written straight to preferences, so the reopened screen must read it at
        // startup, along with the text, the font pick and the selection.
        PreferenceHelper.setSPInt(app(), PreferenceHelper.SP_PEN_TEXT_COLOR, Color.BLUE)
        activity = open()
        assertEquals("Jane", preview(activity).text.toString())
        assertSame(adapter(activity).fonts[0], preview(activity).typeface)
        assertTrue(row(activity, 0).isSelected)
        assertEquals(Color.BLUE, preview(activity).currentTextColor)
    }

    @Test
    fun saveWritesThePreviewAsPng() {
        val activity = open()
        activity.findViewById<EditText>(R.id.edtSignature).setText("Jane")
        val folder = File(Environment.getExternalStorageDirectory(), Constant.SIGNATURE_DIRECTORY_SECURE)
        // A plain file where the folder should be makes the first save fail, and the only check is
        // that the progress dialog is gone. After the file is deleted, the second save must create
        // the folder.
        folder.writeText("a file where the signature folder should be")
        shadowOf(activity).clickMenuItem(R.id.menuSave)
        idle(1100)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        folder.delete()
        shadowOf(activity).clickMenuItem(R.id.menuSave)
        idle(1100)
        // Exactly one image must be written, and its height must match the signature container's
        // height.
        val file = folder.listFiles()!!.single()
        val image = android.graphics.BitmapFactory.decodeFile(file.absolutePath)
        assertEquals(activity.findViewById<View>(R.id.signatureParentView).height, image.height)
        assertEquals(app().getString(R.string.signature_saved), snackbarText(activity))
    }

    /**
     * Opens the style dialog, clicks each toggle in order, then presses the given button. Clicks
     * flip state, so clicking an option that is already on turns it off.
     */
    private fun applyStyle(activity: AutoSignatureActivity, toggles: List<Int>, button: Int) {
        shadowOf(activity).clickMenuItem(R.id.menuStyle)
        toggles.forEach { latestAlert().findViewById<View>(it)!!.performClick() }
        clickAlertButton(button)
    }

    @Test
    fun styleDialogKeepsAndAppliesBoldItalicUnderline() {
        val activity = open()
        applyStyle(activity, listOf(R.id.styleBold), DialogInterface.BUTTON_POSITIVE)
        assertEquals(android.graphics.Typeface.BOLD, preview(activity).typeface.style)
        assertEquals(0, preview(activity).paintFlags and Paint.UNDERLINE_TEXT_FLAG)
        // Applying the style must keep the anti-alias flag on the preview's paint.
        assertEquals(Paint.ANTI_ALIAS_FLAG, preview(activity).paintFlags and Paint.ANTI_ALIAS_FLAG)
        // Toggles carry over between openings. This call turns bold off and italic on, leaving
        // italic; the next turns bold back on and adds underline, giving bold italic.
        applyStyle(activity, listOf(R.id.styleBold, R.id.styleItalic), DialogInterface.BUTTON_POSITIVE)
        assertEquals(android.graphics.Typeface.ITALIC, preview(activity).typeface.style)
        applyStyle(activity, listOf(R.id.styleBold, R.id.styleUnderline), DialogInterface.BUTTON_POSITIVE)
        assertEquals(android.graphics.Typeface.BOLD_ITALIC, preview(activity).typeface.style)
        assertEquals(Paint.UNDERLINE_TEXT_FLAG, preview(activity).paintFlags and Paint.UNDERLINE_TEXT_FLAG)
        assertTrue(PreferenceHelper.getSPBoolean(app(), PreferenceHelper.SP_BOLD) && PreferenceHelper.getSPBoolean(app(), PreferenceHelper.SP_ITALIC)
                && PreferenceHelper.getSPBoolean(app(), PreferenceHelper.SP_UNDERLINE))

        // The dialog opens with underline shown selected. Untoggling it and pressing the negative
        // button discards the change in both the preference and the preview.
        shadowOf(activity).clickMenuItem(R.id.menuStyle)
        assertTrue(latestAlert().findViewById<View>(R.id.styleUnderline)!!.isSelected)
        latestAlert().findViewById<View>(R.id.styleUnderline)!!.performClick()
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(PreferenceHelper.getSPBoolean(app(), PreferenceHelper.SP_UNDERLINE))
        assertEquals(Paint.UNDERLINE_TEXT_FLAG, preview(activity).paintFlags and Paint.UNDERLINE_TEXT_FLAG)

        // Picking a font keeps the current bold italic style.
        row(activity, 0).performClick()
        assertEquals(android.graphics.Typeface.BOLD_ITALIC, preview(activity).typeface.style)
        // With all three options turned off, the preview holds the adapter's own font object with
        // no underline flag.
        applyStyle(activity, listOf(R.id.styleBold, R.id.styleItalic, R.id.styleUnderline), DialogInterface.BUTTON_POSITIVE)
        assertSame(adapter(activity).fonts[0], preview(activity).typeface)
        assertEquals(0, preview(activity).paintFlags and Paint.UNDERLINE_TEXT_FLAG)
        assertEquals(Paint.ANTI_ALIAS_FLAG, preview(activity).paintFlags and Paint.ANTI_ALIAS_FLAG)
    }

    @Test
    fun menuAndTitleTogglePanelAndSheet() {
        val activity = open()
        val panel = activity.findViewById<View>(R.id.edtSignatureParent)
        shadowOf(activity).clickMenuItem(R.id.menuSignature)
        idle(1000)
        // The signature menu slides the panel up by its full height, and the up arrow slides it
        // back to 0.
        assertEquals(-panel.height.toFloat(), panel.translationY, 0f)
        activity.findViewById<View>(R.id.imageViewEdtSignatureUp).performClick()
        idle(1000)
        assertEquals(0f, panel.translationY, 0f)

        val title = activity.findViewById<TextView>(R.id.txtTitleSignatures)
        val sheet = BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottomSheetParent))
        // Drawables are compared by constant state because each getDrawable call returns a new
        // object.
        val down = activity.resources.getDrawable(R.drawable.ic_arrow_down).constantState
        val up = activity.resources.getDrawable(R.drawable.ic_arrow_up).constantState
        // The sheet starts expanded with a down arrow as the title's right drawable. Each title
        // click flips both the state and the arrow.
        for (state in listOf(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_EXPANDED)) {
            assertEquals(state, sheet.state)
            assertSame(if (state == BottomSheetBehavior.STATE_EXPANDED) down else up, title.compoundDrawables[2].constantState)
            title.performClick()
            idle(1000)
        }
    }

    /**
     * Builds one event from x,y pairs with pointer ids 0, 1 and so on, in the view's own
     * coordinates, with down time equal to event time.
     */
    private fun touch(view: View, action: Int, vararg points: Float): Boolean {
        val count = points.size / 2
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1] } }
        val now = SystemClock.uptimeMillis()
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test
    fun previewIsDraggedAndPinched() {
        val activity = open()
        activity.findViewById<EditText>(R.id.edtSignature).setText("Jane")
        idle(100)
        val view = preview(activity)
        touch(view, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(view, MotionEvent.ACTION_MOVE, 40f, 30f)
        touch(view, MotionEvent.ACTION_UP, 40f, 30f)
        // The finger moves 30 right and 20 down inside the view, so the translation becomes 30 and
        // 20.
        assertEquals(30f, view.translationX, 0.01f)
        assertEquals(20f, view.translationY, 0.01f)

        // Pointer index 1 is encoded into the action, so the event reads as the second finger
        // going down.
        val pointerDown = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        touch(view, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(view, pointerDown, 10f, 10f, 30f, 10f)
        // The second finger goes from 20 px to the right of the first to 40 px below it. The span
        // doubles from 20 to 40, giving scale 2, and the angle goes from 0° to 90°.
        touch(view, MotionEvent.ACTION_MOVE, 10f, 10f, 10f, 50f)
        assertEquals(2f, view.scaleX, 0.01f)
        assertEquals(2f, view.scaleY, 0.01f)
        assertEquals(90f, view.rotation, 0.01f)
    }

    @Test
    fun externalFontFolderIsCreatedAfterItsHelpOrSaidToExist() {
        val activity = open()
        // Creating the folder first walks through two help pages, and the folder must not exist
        // until the second Next.
        shadowOf(activity).clickMenuItem(R.id.menuCreateExternalFolder)
        idle()
        repeat(2) {
            assertFalse(fontFolder.exists())
            activity.window.decorView.findViewById<View>(R.id.introOverlayNext).performClick()
            idle()
        }
        assertTrue(fontFolder.isDirectory)
        assertEquals(app().getString(R.string.external_font_folder_created_successfully), snackbarText(activity))

        // A second request finds the folder already there and only reports that.
        shadowOf(activity).clickMenuItem(R.id.menuCreateExternalFolder)
        assertEquals(app().getString(R.string.external_font_folder_already_created), snackbarText(activity))
    }

    @Test
    fun fontsDroppedInExternalFolderJoinTheList() {
        // A plain file at the folder's path must leave the list at its two rows rather than fail.
        fontFolder.writeText("a file that can't be listed as a folder")
        assertEquals(2, adapter(open()).itemCount)
        fontFolder.delete()
        fontFolder.mkdirs()
        val font = app().assets.open("fonts/DejaVuSansMono-Oblique.ttf").readBytes()
        // The upper-case .TTF and the .otf copy both count and the .txt does not, so the list
        // grows from two rows to four.
        File(fontFolder, "A.TTF").writeBytes(font)
        File(fontFolder, "b.otf").writeBytes(font)
        File(fontFolder, "notes.txt").writeText("not a font")
        val activity = open()
        assertEquals(4, adapter(activity).itemCount)

        list(activity).scrollToPosition(3)
        idle(100)
        // Once the picked external font's file is gone, reopening must show fonts[1], the row
        // selected before any pick.
        row(activity, 3).performClick()
        fontFolder.deleteRecursively()
        val reopened = open()
        assertSame(adapter(reopened).fonts[1], preview(reopened).typeface)
    }
}
