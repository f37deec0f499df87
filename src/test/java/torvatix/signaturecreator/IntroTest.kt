/*
 * Checks the first-run guided tours that FancyShowCaseView overlays run on the manual, auto and
 * single-signature screens. Each test opens a screen through Robolectric, walks the tour with
 * runTour by clicking each overlay's next button until no overlay is left on the decor view, and
 * compares the titles it collected. After a tour the matching intro preference must be true and a
 * freshly opened screen must show no overlay, so each tour runs only once. The settings test shows
 * that the SP_INTRO_APP switch replays every tour until it is turned off again.
 */
package torvatix.signaturecreator

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import me.toptas.fancyshowcase.FancyShowCaseView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import torvatix.signaturecreator.activities.AutoSignatureActivity
import torvatix.signaturecreator.activities.ManualSignatureActivity
import torvatix.signaturecreator.activities.SettingsActivity
import torvatix.signaturecreator.activities.SingleSignatureViewActivity
import torvatix.signaturecreator.utils.Constant
import torvatix.signaturecreator.utils.PreferenceHelper

class IntroTest : AppTest() {
    @Before
    fun setUp() = grantStorage()

    /**
     * Runs the activity through its full lifecycle, with an optional launch intent, and idles 500
     * before returning, so checks see whatever the screen posted after it started.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null) =
            Robolectric.buildActivity(type, intent).setup().get().also { idle(500) }

    private fun overlays(activity: Activity): List<FancyShowCaseView> {
        // Overlays are counted only as direct children of the window's decor view, so an overlay
        // attached anywhere else would not be seen by these tests.
        val decor = activity.window.decorView as ViewGroup
        return (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<FancyShowCaseView>()
    }

    /** Presses each step's button; returns the steps' titles (blank for a step without one). */
    private fun runTour(activity: Activity): List<String> {
        val titles = ArrayList<String>()
        // The overlays are read again after each click, so the loop ends only when the last step
        // leaves none; a tour that never ends would hang the test.
        while (overlays(activity).isNotEmpty()) {
            // single() fails the test if two overlays are stacked at once, so each step must
            // replace the previous one rather than add to it.
            val overlay = overlays(activity).single()
            // A step whose layout has no title view, or a title with null text, records an empty
            // string, which is why the expected lists contain blanks.
            titles.add(overlay.findViewById<TextView>(R.id.txtAppIntroTitle)?.text?.toString() ?: "")
            overlay.findViewById<View>(R.id.introOverlayNext).performClick()
            idle()
        }
        return titles
    }

    private fun openOverflow(activity: Activity) {
        activity.findViewById<Toolbar>(R.id.toolbar).showOverflowMenu()
        idle(500)
    }

    /**
     * The path names a file that does not exist, so the tour must run even with no signature image
     * to show.
     */
    private fun single() = open(SingleSignatureViewActivity::class.java,
            Intent().putExtra(Constant.INTENT_SINGLE_SIGNATURE_PATH, "/missing.png"))

    @Test
    fun manualTourRunsOnceInOrder() {
        val activity = open(ManualSignatureActivity::class.java)
        // The overflow menu is opened before the tour, and the expected list still starts with an
        // untitled step followed by three titled ones.
        openOverflow(activity)
        assertEquals(listOf("", "Settings", "Save", "Clear"), runTour(activity))
        assertTrue(PreferenceHelper.getSPBoolean(app(), PreferenceHelper.SP_INTRO_MANUAL_SIGNATURE))
        // A second instance must show no overlay, which proves the finished tour was recorded and
        // is skipped.
        assertTrue(overlays(open(ManualSignatureActivity::class.java)).isEmpty())
    }

    @Test
    fun autoTourEndsWithSheetExpanded() {
        val activity = open(AutoSignatureActivity::class.java)
        val sheet = BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottomSheetParent))
        assertEquals(listOf("Signature text", "Settings", "Save", "External fonts", "", "Signatures", ""), runTour(activity))
        // The extra idle lets the sheet settle before its state is read; the finished tour must
        // leave the bottom sheet expanded.
        idle(1000)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        assertTrue(PreferenceHelper.getSPBoolean(app(), PreferenceHelper.SP_INTRO_AUTO_SIGNATURE))
        assertTrue(overlays(open(AutoSignatureActivity::class.java)).isEmpty())
    }

    @Test
    fun singleSignatureTour() {
        assertEquals(listOf("Export", "Share", "Delete"), runTour(single()))
        assertTrue(PreferenceHelper.getSPBoolean(app(), PreferenceHelper.SP_INTRO_VIEW_SIGNATURE))
        assertTrue(overlays(single()).isEmpty())
    }

    @Test
    fun backClosesOverlayBeforeLeaving() {
        val activity = open(ManualSignatureActivity::class.java)
        val first = overlays(activity).single()
        // The first Back removes the current overlay instead of finishing the activity.
        activity.onBackPressed()
        idle()
        assertFalse(first in overlays(activity))
        assertFalse(activity.isFinishing)
        // Three more presses clear the remaining steps of the four-step manual tour, and the
        // activity still stays open.
        repeat(3) { activity.onBackPressed() }
        idle()
        assertTrue(overlays(activity).isEmpty())
        assertFalse(activity.isFinishing)
        // Only once no overlay is left does Back reach the activity and finish it.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsSwitchReplaysTours() {
        // All three tours are marked as seen first, so any overlay that appears below comes from
        // the switch and not from a first run.
        PreferenceHelper.setSPBoolean(app(), PreferenceHelper.SP_INTRO_MANUAL_SIGNATURE, true)
        PreferenceHelper.setSPBoolean(app(), PreferenceHelper.SP_INTRO_AUTO_SIGNATURE, true)
        PreferenceHelper.setSPBoolean(app(), PreferenceHelper.SP_INTRO_VIEW_SIGNATURE, true)
        val settings = open(SettingsActivity::class.java)
        idle(3000)
        clickPreferenceRow(settings, PreferenceHelper.SP_INTRO_APP)
        assertTrue(PreferenceHelper.getSPBoolean(app(), PreferenceHelper.SP_INTRO_APP))

        assertEquals(4, runTour(open(ManualSignatureActivity::class.java)).size)
        val auto = open(AutoSignatureActivity::class.java)
        assertEquals(7, runTour(auto).size)
        openOverflow(auto)
        assertTrue(overlays(auto).isEmpty())
        assertEquals(3, runTour(single()).size)
        // While the switch is on, the manual tour plays again on every opening, even right after
        // it was completed.
        assertEquals(4, runTour(open(ManualSignatureActivity::class.java)).size)

        // Clicking the row a second time turns the switch off, and the manual screen goes back to
        // showing no tour.
        clickPreferenceRow(settings, PreferenceHelper.SP_INTRO_APP)
        assertFalse(PreferenceHelper.getSPBoolean(app(), PreferenceHelper.SP_INTRO_APP))
        assertTrue(overlays(open(ManualSignatureActivity::class.java)).isEmpty())
    }
}
