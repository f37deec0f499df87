/*
 * Serves as the home screen. Each tile opens another screen or an external action, and the toolbar
 * menu adds privacy policy and rating entries. Tile clicks all go through a single onClick that
 * switches on view id, so a new tile needs both a listener registration in onCreate and a branch
 * there. The auto mode tile is gated by a stored boolean: until the helper dialog's OK button
 * saves it as true, every tap shows the dialog instead of opening the auto signature screen.
 */
package torvatix.signaturecreator.activities

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import torvatix.signaturecreator.R
import torvatix.signaturecreator.utils.PreferenceHelper

class DashboardActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Activity OnCreate method.
     * Initialize the views and set click listener for each view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)

        // Every tile shares this activity as its listener, and onClick ignores any id it has no
        // branch for.
        findViewById<LinearLayout>(R.id.manualModeView).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.autoModeView).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.viewAllSignaturesView).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.moreAppsView).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.suggestionView).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.settingsView).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {

            R.id.manualModeView -> {
                startActivity(Intent(this, ManualSignatureActivity::class.java))
            }

            R.id.autoModeView -> {
                // The flag defaults to false when it was never saved, so the first use shows the
                // helper dialog.
                val autoModeHelper = PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_AUTO_MODE_HELPER, false)

                if (!autoModeHelper) {
                    displayAutoModeHelperDialog()
                } else {
                    startActivity(Intent(this, AutoSignatureActivity::class.java))
                }
            }

            R.id.viewAllSignaturesView -> {
                startActivity(Intent(this, SignatureCollectionActivity::class.java))
            }

            R.id.moreAppsView -> {
                openMoreApps()
            }

            R.id.suggestionView -> {
                giveSuggestion()
            }

            R.id.settingsView -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_dashboard, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.menuPrivacyPolicy -> {
                startActivity(Intent(this, PrivacyPolicyActivity::class.java))
            }

            R.id.menuRateUs -> {
                rateUs()
            }
        }

        // The call reaches the superclass even after an item is handled here, so the returned
        // value comes from the default handling rather than a fixed true.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Open the more application on Google Play store
     */
    private fun openMoreApps() {
        // The store app's market scheme is tried first; if no activity can handle it, the
        // ActivityNotFoundException branch opens the web URL instead.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:samplestudio")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=samplestudio")))
        }
    }

    /**
     * open the application on Google Play Store
     */
    private fun rateUs() {
        // packageName is this app's own id, so the store opens this app's listing.
        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the store activity out of the history once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /**
     * Give suggestion to developers
     */
    private fun giveSuggestion() {
        // SENDTO with a mailto URI limits the choices to email-capable apps, with the subject and
        // body prefilled.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@samplestudio.example", null))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Suggestion: Signature Creator")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Hey samplestudio developers,\n" + "Greetings for Signature Creator application.\n\n\n")
        // Passing a null title to createChooser leaves the chooser with the system's default
        // title.
        startActivity(Intent.createChooser(emailIntent, null))
    }

    /**
     * Display auto mode helper dialog first time user click on auto mode
     */
    private fun displayAutoModeHelperDialog() {
        // Only a positive button is set. Dismissing the dialog leaves the flag unsaved, so it
        // appears again on the next tap. Pressing OK saves the flag before it opens the auto
        // signature screen.
        val dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.auto_mode_helper_dialog_title))
                .setMessage(getString(R.string.auto_mode_helper_dialog_message))
                .setView(findViewById<AppCompatEditText>(R.id.edtSignature))
                .setPositiveButton(getString(R.string.ok)) { _, _ ->
                    PreferenceHelper.setSPBoolean(this@DashboardActivity, PreferenceHelper.SP_AUTO_MODE_HELPER, true)
                    startActivity(Intent(this@DashboardActivity, AutoSignatureActivity::class.java))
                }
                .create()
        dialog.show()
    }
}
