/*
 * Exercises the settings screen and the screens that read its preferences: colour pickers,
 * background type switches, the gallery and live background pickers, and the share and app info
 * rows. Tests write preferences, drive the rows and widgets, then open the drawing or live
 * selection screen to see the stored choice used. Live backgrounds come from the firestore helper,
 * which writes a JSON document into a temporary folder and points the firestore.dir system
 * property at it. noFirestore clears that property after every test so it does not carry over.
 * Image loading runs on another thread, so waitFor polls with real sleeps and idles until a
 * condition holds.
 */
package torvatix.signaturecreator

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.preference.Preference
import android.provider.DocumentsContract
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import torvatix.signaturecreator.activities.LiveBackgroundSelectionActivity
import torvatix.signaturecreator.activities.ManualSignatureActivity
import torvatix.signaturecreator.activities.QuickInfoActivity
import torvatix.signaturecreator.activities.SettingsActivity
import torvatix.signaturecreator.utils.Constant
import torvatix.signaturecreator.utils.PreferenceHelper
import java.io.File
import java.net.InetSocketAddress

/** Settings, live backgrounds and app info, and the drawing screens that follow them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest : AppTest() {
    /**
     * Holds the pictures and firestore documents for one test; it is removed afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun noFirestore() {
        System.clearProperty("firestore.dir")
    }

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle(3000) }

    private fun shown(activity: SettingsActivity, key: String): Boolean {
        // A row counts as shown only if its Preference is in the list adapter, so hidden rows are
        // ones removed from the list, not merely made invisible.
        val adapter = activity.listView.adapter
        return (0 until adapter.count).any { (adapter.getItem(it) as? Preference)?.key == key }
    }

    private fun tap(activity: SettingsActivity, button: Int) {
        activity.findViewById<View>(button).performClick()
        idle(3000)
    }

    /** Picks a colour in the colour picker that the row opened, as the user would, and returns the colour it opened with. */
    private fun pickColor(activity: SettingsActivity, color: Int): Int {
        idle()
        val picker = activity.fragmentManager.fragments.filterIsInstance<ColorPickerDialog>().last()
        // The picker's private colour field is read by reflection to get the opening colour, then
        // overwritten, so pressing OK reports the new colour as a user's pick would.
        val field = ColorPickerDialog::class.java.getDeclaredField("color").apply { isAccessible = true }
        val opened = field.getInt(picker)
        field.setInt(picker, color)
        (picker.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return opened
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to ten seconds of wall time, sleeping 20 ms and idling on each turn, then
        // asserts the condition, so a timeout fails as an assertion.
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle(20)
        }
        assertTrue(condition())
    }

    private fun png(name: String) = folder.newFile(name).apply {
        // A 40 by 40 solid green PNG, compressed at quality 100.
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun firestore(json: String?) {
        val dir = folder.newFolder()
        // A null json leaves the folder empty, which gives a source with no background document.
        if (json != null) {
            File(dir, Constant.FIRESTORE_COLLECTION_BACKGROUND).mkdirs()
            // The document sits at collection/key.json inside the folder.
            File(dir, Constant.FIRESTORE_COLLECTION_BACKGROUND + "/" + Constant.FIRESTORE_DOCUMENT_BACKGROUND_KEY + ".json").writeText(json)
        }
        System.setProperty("firestore.dir", dir.absolutePath)
    }

    @Test
    fun pickedColourIsKeptShownAndDrawnOnManualScreen() {
        PreferenceHelper.setSPInt(app(), PreferenceHelper.SP_BG_COLOR_1, Color.YELLOW)
        val activity = open()
        clickPreferenceRow(activity, PreferenceHelper.SP_BG_COLOR_1)
        // The picker opens on the stored yellow, and OK stores red.
        assertEquals(Color.YELLOW, pickColor(activity, Color.RED))
        assertEquals(Color.RED, PreferenceHelper.getSPInt(app(), PreferenceHelper.SP_BG_COLOR_1, 0))
        // The swatch is tinted through a colour filter, and the radial gradient sample now starts
        // with the new colour.
        assertNotNull(activity.findViewById<ImageView>(R.id.colorViewOne).colorFilter)
        val sample = activity.findViewById<View>(R.id.imageViewRadialGradient).background as GradientDrawable
        assertEquals(Color.RED, sample.colors!![0])
        assertEquals(GradientDrawable.RADIAL_GRADIENT, sample.gradientType)

        clickPreferenceRow(activity, PreferenceHelper.SP_PEN_TEXT_COLOR)
        // With no pen colour stored, the picker opens on black.
        assertEquals(Color.BLACK, pickColor(activity, Color.BLUE))
        assertEquals(Color.BLUE, PreferenceHelper.getSPInt(app(), PreferenceHelper.SP_PEN_TEXT_COLOR, 0))

        // The manual tour is marked as seen so no overlay appears; the drawing view's gradient
        // must begin with the picked red.
        PreferenceHelper.setSPBoolean(app(), PreferenceHelper.SP_INTRO_MANUAL_SIGNATURE, true)
        val manual = Robolectric.buildActivity(ManualSignatureActivity::class.java).setup().get()
        idle(100)
        assertEquals(Color.RED, (manual.findViewById<View>(R.id.drawing_view).background as GradientDrawable).colors!![0])
    }

    @Test
    fun typeSwitchesShowOnlyTheChosenRows() {
        val activity = open()
        // At first the image-type row is hidden.
        assertFalse(shown(activity, PreferenceHelper.SP_BACKGROUND_TYPE_IMAGE))
        // Single colour stores 0 and removes the second colour and gradient type rows; multi
        // colour brings both back.
        tap(activity, R.id.rbBgSingleColor)
        assertEquals(0, PreferenceHelper.getSPInt(app(), PreferenceHelper.SP_BACKGROUND_TYPE_COLOR, 1))
        assertFalse(shown(activity, PreferenceHelper.SP_BG_COLOR_2) || shown(activity, PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE))
        tap(activity, R.id.rbBgMultiColor)
        assertTrue(shown(activity, PreferenceHelper.SP_BG_COLOR_2) && shown(activity, PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE))

        // Clicking the sweep sample checks the matching radio button and stores 1; radial stores
        // 2.
        activity.findViewById<View>(R.id.imageViewSweepGradient).performClick()
        assertEquals(R.id.rbGradientSweep, activity.findViewById<RadioGroup>(R.id.rgGradientType).checkedRadioButtonId)
        assertEquals(1, PreferenceHelper.getSPInt(app(), PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE, 0))
        tap(activity, R.id.rbGradientRadial)
        assertEquals(2, PreferenceHelper.getSPInt(app(), PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE, 0))

        // Image type stores 1 and swaps the colour rows for the gallery row; the server option
        // stores image type 1 and swaps the gallery row for the live row.
        tap(activity, R.id.rbBgTypeImage)
        assertEquals(1, PreferenceHelper.getSPInt(app(), PreferenceHelper.SP_BACKGROUND_TYPE, 0))
        assertFalse(shown(activity, PreferenceHelper.SP_BACKGROUND_TYPE_COLOR))
        assertTrue(shown(activity, PreferenceHelper.SP_BG_IMAGE_GALLERY))
        assertFalse(shown(activity, PreferenceHelper.SP_BG_IMAGE_LIVE))
        tap(activity, R.id.rbBgImageServer)
        assertEquals(1, PreferenceHelper.getSPInt(app(), PreferenceHelper.SP_BACKGROUND_TYPE_IMAGE, 0))
        assertTrue(shown(activity, PreferenceHelper.SP_BG_IMAGE_LIVE) && !shown(activity, PreferenceHelper.SP_BG_IMAGE_GALLERY))
        clickPreferenceRow(activity, PreferenceHelper.SP_BG_IMAGE_LIVE)
        assertEquals(LiveBackgroundSelectionActivity::class.java.name, nextStarted(activity)!!.component!!.className)
    }

    @Test
    fun galleryPictureIsKeptShownAndUsedAsBackground() {
        PreferenceHelper.setSPInt(app(), PreferenceHelper.SP_BACKGROUND_TYPE, 1)
        val activity = open()
        clickPreferenceRow(activity, PreferenceHelper.SP_BG_IMAGE_GALLERY)
        val request = shadowOf(activity).nextStartedActivityForResult
        // The gallery row starts a chooser for a result, and its inner intent opens documents of
        // any image type.
        val pick = request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        assertEquals("image/*", pick.type)

        // A cancelled pick stores nothing.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals("", PreferenceHelper.getSPString(app(), PreferenceHelper.SP_BG_IMAGE_PATH_GALLERY, ""))
        val picture = Uri.fromFile(png("picture.png"))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picture))
        // A picked file is stored as its uri string, and exactly one persisted uri permission is
        // held.
        assertEquals(picture.toString(), PreferenceHelper.getSPString(app(), PreferenceHelper.SP_BG_IMAGE_PATH_GALLERY, ""))
        assertEquals(1, activity.contentResolver.persistedUriPermissions.size)
        val circle = activity.findViewById<ImageView>(R.id.colorViewGallery)
        // The settings circle, and later the drawing view, only get a bitmap after the loader
        // finishes, so both waits are needed.
        waitFor { circle.drawable is BitmapDrawable }

        PreferenceHelper.setSPBoolean(app(), PreferenceHelper.SP_INTRO_MANUAL_SIGNATURE, true)
        val manual = Robolectric.buildActivity(ManualSignatureActivity::class.java).setup().get()
        waitFor { manual.findViewById<View>(R.id.drawing_view).background is BitmapDrawable }

        // A download's document id is a bare number; the picked uri is kept as it is.
        shadowOf(app().packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
                ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = "downloads"; packageName = "downloads" } })
        val download = Uri.parse("content://downloads/document/42")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(download))
        assertEquals(download.toString(), PreferenceHelper.getSPString(app(), PreferenceHelper.SP_BG_IMAGE_PATH_GALLERY, ""))

        // A picture that is gone leaves the background as it is, and the loader ends without a crash.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions from any thread are collected instead of ending the run, and the old
        // handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            PreferenceHelper.setSPString(app(), PreferenceHelper.SP_BG_IMAGE_PATH_GALLERY, Uri.fromFile(File(folder.root, "gone.png")).toString())
            Robolectric.buildActivity(ManualSignatureActivity::class.java).setup()
            idle(500)
            // Waits until no thread named PicassoImageLoader is alive, so a crash on that thread
            // would already have reached the handler when the list is checked.
            waitFor { Thread.getAllStackTraces().keys.none { it.name == "PicassoImageLoader" } }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun liveBackgroundIsReadPickedKeptAndShown() {
        // A local HTTP server on a free port serves the green PNG, so the document lists one file
        // uri and one http url.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val bytes = png("served.png").readBytes()
        server.createContext("/b.png") { it.sendResponseHeaders(200, bytes.size.toLong()); it.responseBody.use { out -> out.write(bytes) } }
        server.start()
        try {
            val file = Uri.fromFile(png("a.png")).toString()
            val http = "http://127.0.0.1:" + server.address.port + "/b.png"
            firestore("{\"Images\": [\"$file\", \"$http\"]}")
            PreferenceHelper.setSPInt(app(), PreferenceHelper.SP_BACKGROUND_TYPE, 1)
            PreferenceHelper.setSPInt(app(), PreferenceHelper.SP_BACKGROUND_TYPE_IMAGE, 1)
            val settings = open()
            clickPreferenceRow(settings, PreferenceHelper.SP_BG_IMAGE_LIVE)
            val request = shadowOf(settings).nextStartedActivityForResult

            // The picker is built from the exact intent that settings started.
            val live = Robolectric.buildActivity(LiveBackgroundSelectionActivity::class.java, request.intent).setup().get()
            val grid = live.findViewById<RecyclerView>(R.id.imageRecyclerView)
            waitFor { grid.adapter!!.itemCount == 2 }
            for (position in 0..1) {
                // Each row must show its bitmap and then hide its progress bar.
                val row = grid.findViewHolderForAdapterPosition(position)!!.itemView
                waitFor { row.findViewById<ImageView>(R.id.storeImageView).drawable is BitmapDrawable }
                assertEquals(View.GONE, row.findViewById<View>(R.id.progressBar).visibility)
            }
            // Clicking the second row stores its http url, sets RESULT_OK and finishes the picker.
            grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            assertEquals(http, PreferenceHelper.getSPString(app(), PreferenceHelper.SP_BG_IMAGE_PATH_LIVE, ""))
            assertEquals(Activity.RESULT_OK, shadowOf(live).resultCode)
            assertTrue(live.isFinishing)

            // Handing the picker's result intent back to settings makes its live circle load the
            // picture.
            shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(live).resultIntent)
            waitFor { settings.findViewById<ImageView>(R.id.colorViewLive).drawable is BitmapDrawable }
        } finally {
            server.stop(0)
        }
    }

    private fun openLive() = Robolectric.buildActivity(LiveBackgroundSelectionActivity::class.java).setup().get()

    @Test
    fun liveBackgroundEmptyListMissingDocumentAndFailedRead() {
        // An empty Images array shows the empty view and hides the grid.
        firestore("{\"Images\": []}")
        var live = openLive()
        waitFor { live.findViewById<View>(R.id.txtEmptyView).visibility == View.VISIBLE }
        assertEquals(View.GONE, live.findViewById<View>(R.id.imageRecyclerView).visibility)

        // A folder with no document gives the fetch error, while no folder property at all gives
        // the connection error.
        firestore(null)
        live = openLive()
        waitFor { snackbarText(live) != null }
        assertEquals(app().getString(R.string.error_unable_to_fetch_background), snackbarText(live))
        System.clearProperty("firestore.dir")
        live = openLive()
        waitFor { snackbarText(live) != null }
        assertEquals(app().getString(R.string.error_server_connection_issue), snackbarText(live))

        // Once a document exists, the snackbar action retries and the empty view appears.
        firestore("{\"Images\": []}")
        clickSnackbarAction(live)
        waitFor { live.findViewById<View>(R.id.txtEmptyView).visibility == View.VISIBLE }
    }

    @Test
    fun appInfoAndShareApp() {
        val activity = open()
        clickPreferenceRow(activity, PreferenceHelper.SP_SHARE)
        // Share wraps a text/plain send in a chooser, and the text ends with the store link.
        val share = nextStarted(activity)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("http://play.google.com/store/apps/details?id=torvatix.signaturecreator"))

        clickPreferenceRow(activity, PreferenceHelper.SP_APP_INFO)
        val info = Robolectric.buildActivity(QuickInfoActivity::class.java, nextStarted(activity)).setup().get()
        // The info screen shows the version text; Home finishes it, and Home on the settings
        // screen finishes that screen too.
        assertEquals("Version 1.0", info.findViewById<TextView>(R.id.txtVersion).text.toString())
        shadowOf(info).clickMenuItem(android.R.id.home)
        assertTrue(info.isFinishing)

        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
