/*
 * Robolectric tests of the dashboard entries, each checking the intent a click starts. They cover
 * the suggestion mail chooser and the auto mode helper dialog, which is gated by a saved
 * preference. They also check that store links use the web form until a market-scheme handler is
 * installed, and that the privacy policy screen loads its page and finishes on up.
 */
package torvatix.signaturecreator

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import torvatix.signaturecreator.activities.AutoSignatureActivity
import torvatix.signaturecreator.activities.DashboardActivity
import torvatix.signaturecreator.activities.ManualSignatureActivity
import torvatix.signaturecreator.activities.PrivacyPolicyActivity
import torvatix.signaturecreator.activities.SettingsActivity
import torvatix.signaturecreator.activities.SignatureCollectionActivity
import torvatix.signaturecreator.utils.PreferenceHelper

class DashboardTest : AppTest() {
    /**
     * JUnit makes a new instance for each test, so every test starts from a fresh dashboard.
     */
    private val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()

    /**
     * Returns the next started intent, or null when the click only opened a dialog.
     */
    private fun click(id: Int): Intent? {
        dashboard.findViewById<android.view.View>(id).performClick()
        idle()
        return nextStarted(dashboard)
    }

    @Test
    fun entriesOpenTheirScreens() {
        assertEquals(ManualSignatureActivity::class.java.name, click(R.id.manualModeView)!!.component!!.className)
        assertEquals(SignatureCollectionActivity::class.java.name, click(R.id.viewAllSignaturesView)!!.component!!.className)
        assertEquals(SettingsActivity::class.java.name, click(R.id.settingsView)!!.component!!.className)

        val chooser = click(R.id.suggestionView)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals("Suggestion: Signature Creator", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun autoModeHelperShowsUntilOkIsPressed() {
        // Until the helper's OK is pressed, auto mode only opens the dialog and starts nothing;
        // cancelling the dialog does not count.
        assertNull(click(R.id.autoModeView))
        assertEquals(app().getString(R.string.auto_mode_helper_dialog_message), alertMessage())
        latestAlert().cancel()
        assertNull(click(R.id.autoModeView))
        clickAlertButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(AutoSignatureActivity::class.java.name, nextStarted(dashboard)!!.component!!.className)
        assertTrue(PreferenceHelper.getSPBoolean(app(), PreferenceHelper.SP_AUTO_MODE_HELPER))

        // Clearing the recorded dialogs shows that, once the preference is set, no dialog appears
        // at all.
        ShadowDialog.reset()
        assertEquals(AutoSignatureActivity::class.java.name, click(R.id.autoModeView)!!.component!!.className)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun storeLinksFallBackToTheWeb() {
        // With activity checking on, a started intent needs an installed handler; at first only
        // the web links have one, so both entries use them.
        shadowOf(app()).checkActivities(true)
        installHandler(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=samplestudio")))
        installHandler(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=torvatix.signaturecreator")))
        assertEquals("http://play.google.com/store/apps/developer?id=samplestudio", click(R.id.moreAppsView)!!.dataString)
        shadowOf(dashboard).clickMenuItem(R.id.menuRateUs)
        assertEquals("http://play.google.com/store/apps/details?id=torvatix.signaturecreator", nextStarted(dashboard)!!.dataString)

        // Once market-scheme handlers exist, both entries switch to market links.
        installHandler(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:samplestudio")))
        installHandler(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=torvatix.signaturecreator")))
        assertEquals("market://search?q=pub:samplestudio", click(R.id.moreAppsView)!!.dataString)
        shadowOf(dashboard).clickMenuItem(R.id.menuRateUs)
        assertEquals("market://details?id=torvatix.signaturecreator", nextStarted(dashboard)!!.dataString)
    }

    @Test
    fun menuOpensPrivacyPolicyWhichLoadsItsPageAndClosesOnUp() {
        shadowOf(dashboard).clickMenuItem(R.id.menuPrivacyPolicy)
        val intent = nextStarted(dashboard)!!
        assertEquals(PrivacyPolicyActivity::class.java.name, intent.component!!.className)

        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, intent).setup().get()
        val webView = policy.findViewById<WebView>(R.id.privacyPolicyWebView)
        // The page loaded is the URL from the privacy_policy_url string resource.
        assertEquals(app().getString(R.string.privacy_policy_url), shadowOf(webView).lastLoadedUrl)
        shadowOf(policy).clickMenuItem(android.R.id.home)
        assertTrue(policy.isFinishing)
    }
}
