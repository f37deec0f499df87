/*
 * Exercises the freehand signature screen with native graphics, so drawn strokes can be read back
 * as pixels. setUp marks the manual tour as seen, sets a red pen and grants storage, so every
 * screen opens with no overlay and a known ink colour. Tests dispatch a synthetic stroke and then
 * save, share or re-render it, measuring the ink by counting red pixels in one column. Other tests
 * drive the background helper through its colour, gradient and image settings, and check the
 * snackbars shown when storage is refused.
 */
package torvatix.signaturecreator

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import torvatix.signaturecreator.activities.ManualSignatureActivity
import torvatix.signaturecreator.activities.SingleSignatureViewActivity
import torvatix.signaturecreator.utils.Constant
import torvatix.signaturecreator.utils.PreferenceHelper
import torvatix.signaturecreator.utils.SignatureBackgroundUtils
import java.io.File

/**
 * Native graphics mode makes view.draw produce real pixels, which the thickness measure depends
 * on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ManualSignatureTest : AppTest() {
    /**
     * Pure red; thickness counts only pixels exactly equal to it, so anti-aliased edge pixels in
     * other shades do not count.
     */
    private val pen = Color.rgb(255, 0, 0)

    @Before
    fun setUp() {
        PreferenceHelper.setSPBoolean(app(), PreferenceHelper.SP_INTRO_MANUAL_SIGNATURE, true)
        PreferenceHelper.setSPInt(app(), PreferenceHelper.SP_PEN_TEXT_COLOR, pen)
        grantStorage()
    }

    private fun open(): ManualSignatureActivity {
        val activity = Robolectric.buildActivity(ManualSignatureActivity::class.java).setup().get()
        idle(100)
        return activity
    }

    /** A horizontal stroke along y = 100 from x = 20 to 220, taking millisPerStep for each 20 px. */
    private fun stroke(view: View, millisPerStep: Long) {
        // All events share the down time start, and each move is stamped millisPerStep later than
        // the one before, so a larger value means a slower stroke. For example, 100 spreads the
        // ten moves over one second, while 1 packs them into 10 ms. The fifth move lands on x =
        // 120, the column that thickness samples.
        val start = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 20f, 100f, 0))
        for (step in 1..10) {
            val time = start + step * millisPerStep
            view.dispatchTouchEvent(MotionEvent.obtain(start, time, MotionEvent.ACTION_MOVE, 20f + step * 20, 100f, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 11 * millisPerStep, MotionEvent.ACTION_UP, 220f, 100f, 0))
    }

    private fun render(view: View): Bitmap {
        // The bitmap takes the view's laid-out size, so the view must already be measured; a zero
        // width would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** How many pixels of the pen colour the column x = 120 holds. */
    private fun thickness(bitmap: Bitmap) = (0 until bitmap.height).count { bitmap.getPixel(120, it) == pen }

    /**
     * Lists the secure signature folder on external storage; the !! fails the test if that folder
     * was never created, because listFiles returns null for a missing directory.
     */
    private fun saved() = File(Environment.getExternalStorageDirectory(), Constant.SIGNATURE_DIRECTORY_SECURE).listFiles()!!.toList()

    @Test
    fun drawThenSaveWritesPngAndOffersView() {
        val activity = open()
        val drawing = activity.findViewById<View>(R.id.drawing_view)
        stroke(drawing, 50)
        shadowOf(activity).clickMenuItem(R.id.menuSave)
        idle(1100)

        val file = saved().single()
        // The saved name starts with a dot, carries a date and time stamp with a numeric fraction,
        // and ends in .png.
        assertTrue(file.name.matches(Regex("\\.torvaTixSignatureCreatorSignature_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.\\d+\\.png")))
        val image = BitmapFactory.decodeFile(file.absolutePath)
        // The PNG keeps the full width of the drawing view, and its middle column must hold ink.
        assertEquals(drawing.width, image.width)
        assertTrue(thickness(image) > 0)
        assertEquals(app().getString(R.string.signature_saved), snackbarText(activity))
        // The snackbar action opens the single-signature screen for the file just written, passing
        // its absolute path.
        clickSnackbarAction(activity)
        val view = nextStarted(activity)!!
        assertEquals(SingleSignatureViewActivity::class.java.name, view.component!!.className)
        assertEquals(file.absolutePath, view.getStringExtra(Constant.INTENT_SINGLE_SIGNATURE_PATH))
    }

    @Test
    fun shareSavesAndOffersFileProviderUri() {
        val activity = open()
        stroke(activity.findViewById(R.id.drawing_view), 50)
        shadowOf(activity).clickMenuItem(R.id.menuShare)
        idle(1100)

        // Share goes through a chooser that wraps ACTION_SEND with a content uri from the app's
        // file provider authority. Because the uri path ends in the saved file's name, sharing
        // also writes the file.
        val chooser = nextStarted(activity)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.torvatix.signaturecreator.provider", uri.authority)
        assertTrue(uri.path!!.endsWith(saved().single().name))
    }

    @Test
    fun penThicknessPickIsKeptAndSetsStrokeWidths() {
        var activity = open()
        val drawing = activity.findViewById<View>(R.id.drawing_view)
        shadowOf(activity).clickMenuItem(R.id.menuPenThickness)
        val dialog = latestAlert()
        val list = dialog.listView as ListView
        // There are five thickness choices, and the one checked at first is the default, so
        // DEFAULT_PEN_TEXT_SIZE_MANUAL serves as a list position.
        assertEquals(5, list.count)
        assertEquals(PreferenceHelper.DEFAULT_PEN_TEXT_SIZE_MANUAL, list.checkedItemPosition)
        clickAlertItem(dialog, 4)
        // The pick is stored as a list position as soon as it is clicked, before the dialog
        // closes.
        assertEquals(4, PreferenceHelper.getSPInt(app(), PreferenceHelper.SP_PEN_TEXT_SIZE_MANUAL_ARRAY_POSITION, 0))
        // The dialog is still up at 150 ms and gone by 200 ms, so it closes after a short delay
        // rather than at the click.
        idle(150)
        assertTrue(dialog.isShowing)
        idle(50)
        assertFalse(dialog.isShowing)

        // position 4: from 9 px for a slow stroke down to 5 px for a fast one
        stroke(drawing, 100)
        assertEquals(9, thickness(render(drawing)), 1f)
        // clear is called by reflection because the view is held as a plain View; after it the
        // sampled column must hold no ink.
        drawing.javaClass.getMethod("clear").invoke(drawing)
        assertEquals(0, thickness(render(drawing)))
        stroke(drawing, 1)
        assertEquals(5, thickness(render(drawing)), 1f)

        // A new activity reads the stored position, so the same slow stroke again gives about 9
        // px.
        activity = open()
        val again = activity.findViewById<View>(R.id.drawing_view)
        stroke(again, 100)
        assertEquals(9, thickness(render(again)), 1f)
    }

    /**
     * Compares ints with a tolerance by widening both to float; a delta of 1 lets a measured 8 or
     * 10 pass for an expected 9.
     */
    private fun assertEquals(expected: Int, actual: Int, delta: Float) = assertEquals(expected.toFloat(), actual.toFloat(), delta)

    @Test
    fun backgroundFollowsSettings() {
        // The helper is driven directly on a bare view, with no activity involved.
        val view = View(app())
        val background = SignatureBackgroundUtils()
        PreferenceHelper.setSPInt(app(), PreferenceHelper.SP_BG_COLOR_1, Color.YELLOW)
        PreferenceHelper.setSPInt(app(), PreferenceHelper.SP_BG_COLOR_2, Color.BLUE)

        // Colour type 0 gives a plain ColorDrawable of the first colour.
        PreferenceHelper.setSPInt(app(), PreferenceHelper.SP_BACKGROUND_TYPE_COLOR, 0)
        background.loadSignatureBackground(app(), view, 600)
        assertEquals(Color.YELLOW, (view.background as ColorDrawable).color)

        PreferenceHelper.setSPInt(app(), PreferenceHelper.SP_BACKGROUND_TYPE_COLOR, 1)
        // With colour type 1, gradient settings 0, 1 and 2 map to linear, sweep and radial, each
        // running from the first colour to the second.
        val types = mapOf(0 to GradientDrawable.LINEAR_GRADIENT, 1 to GradientDrawable.SWEEP_GRADIENT, 2 to GradientDrawable.RADIAL_GRADIENT)
        for ((setting, type) in types) {
            PreferenceHelper.setSPInt(app(), PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE, setting)
            background.loadSignatureBackground(app(), view, 600)
            val gradient = view.background as GradientDrawable
            assertEquals(type, gradient.gradientType)
            assertEquals(listOf(Color.YELLOW, Color.BLUE), gradient.colors!!.toList())
        }
        // The last loop pass leaves the radial gradient, whose radius is 200 for a size argument
        // of 600, a third of it.
        assertEquals(200f, (view.background as GradientDrawable).gradientRadius, 0f)

        // No image path is stored in this test, and with background type 1 neither image type
        // replaces the drawable; assertSame checks that it is the same object, not just an equal
        // colour.
        val before = view.background
        PreferenceHelper.setSPInt(app(), PreferenceHelper.SP_BACKGROUND_TYPE, 1)
        for (imageType in 0..1) {
            PreferenceHelper.setSPInt(app(), PreferenceHelper.SP_BACKGROUND_TYPE_IMAGE, imageType)
            background.loadSignatureBackground(app(), view, 600)
            idle(100)
            assertSame(before, view.background)
        }
    }

    @Test
    fun deniedPermissionSnackbars() {
        shadowOf(app()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Storage is refused, then each rationale answer is tried in turn on a fresh screen.
        for (rationale in listOf(true, false)) {
            shadowOf(app().packageManager).setShouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, rationale)
            val activity = open()
            shadowOf(activity).clickMenuItem(R.id.menuSave)
            // Confirms the explanation dialog that comes before the request; the denial is then
            // delivered by hand.
            clickAlertButton(android.content.DialogInterface.BUTTON_POSITIVE)
            activity.onRequestPermissionsResult(Constant.PERMISSION_REQUEST_CODE,
                    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
            assertEquals(app().getString(R.string.storage_permission_info_message), snackbarText(activity))
            val dialogBefore = latestAlert()
            clickSnackbarAction(activity)
            // When a rationale may still be shown, the snackbar action opens a new dialog;
            // otherwise it opens the app's system settings page by its package uri.
            if (rationale) {
                assertTrue(latestAlert() !== dialogBefore && latestAlert().isShowing)
            } else {
                assertEquals("package:torvatix.signaturecreator", nextStarted(activity)!!.dataString)
            }
        }
    }
}
