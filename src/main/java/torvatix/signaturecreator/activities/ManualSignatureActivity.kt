/*
 * Runs a free-hand signature screen: drawing_view takes its pen color and thickness from shared
 * preferences and gets its background once its measured height is known. Menu actions clear the
 * drawing, open settings, pick a thickness, or save or share; save and share first store the
 * choice in isShare, then go through initPermission, whose granted, denied and never-ask callbacks
 * either write out the signature or show a snackbar. After the menu is prepared, a posted block
 * captures the menu item views and may start a showcase intro, at most once per visit. Back closes
 * a visible showcase before it leaves the screen.
 */
package torvatix.signaturecreator.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import torvatix.signaturecreator.R
import torvatix.signaturecreator.interfaces.SnackbarActionListener
import torvatix.signaturecreator.utils.AppIntroOverlayHelper
import torvatix.signaturecreator.utils.PreferenceHelper
import torvatix.signaturecreator.utils.SignatureBackgroundUtils
import torvatix.signaturecreator.utils.SnackbarUtils
import torvatix.signaturecreator.utils.signatureSaveShare

import kotlinx.android.synthetic.main.activity_manual_signature.*

import me.toptas.fancyshowcase.FancyShowCaseView

class ManualSignatureActivity : BaseActivity() {
    /**
     * Zero means drawing_view has not been measured yet; once the layout listener stores the
     * height, later resumes load the background directly.
     */
    private var signatureViewHeight: Int = 0

    /**
     * Holds the save-or-share choice across the permission request, because permissionGranted runs
     * later and reads it from here.
     */
    private var isShare: Boolean = false
    /**
     * Assigned only inside the block posted from onPrepareOptionsMenu; displayAppIntro reads these
     * three views and is called only after they are set.
     */
    private lateinit var menuSettingView: View
    private lateinit var menuSaveView: View
    private lateinit var menuClearView: View
    // set once this visit's intro check has run
    private var introChecked: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manual_signature)
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The stored value is the chosen position in the thickness array, not a width;
        // setPenThickness turns it into widths.
        setPenThickness(PreferenceHelper.getSPInt(this,
                PreferenceHelper.SP_PEN_TEXT_SIZE_MANUAL_ARRAY_POSITION, PreferenceHelper.DEFAULT_PEN_TEXT_SIZE_MANUAL))
    }

    override fun onResume() {
        super.onResume()

        updateTextColor()

        // On the first resume the height is still 0, so the background waits for layout; the
        // listener removes itself so it runs once, then stores the height for later resumes.
        if(signatureViewHeight != 0) {
            SignatureBackgroundUtils().loadSignatureBackground(this, drawing_view, signatureViewHeight)
        }
        else {
            drawing_view.viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            drawing_view.viewTreeObserver
                                    .removeGlobalOnLayoutListener(this)

                            signatureViewHeight = drawing_view.measuredHeight
                            SignatureBackgroundUtils().loadSignatureBackground(this@ManualSignatureActivity, drawing_view, signatureViewHeight)
                        }
                    }
            )
        }

        // A new ad request is made on every resume, not just on creation.
        displayAd()
    }

    private fun updateTextColor() {
        val color = PreferenceHelper.getSPInt(this, PreferenceHelper.SP_PEN_TEXT_COLOR, Color.BLACK)
        drawing_view.setPenColor(color)
    }

    private fun displayAd() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_manual, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
       when(item.itemId) {
           android.R.id.home -> {
               finish()
           }
           //Menu buttons
           R.id.menuClear -> {
               drawing_view.clear()
           }
           R.id.menuSave -> {
                saveShare(false)
           }
           R.id.menuShare -> {
                saveShare(true)
           }
           R.id.menuSettings -> {
               val intent = Intent(this, SettingsActivity::class.java)
               startActivity(intent)
           }
           R.id.menuPenThickness -> {
               showPenThicknessDialog()
           }
       }
        // Handled items still pass to the superclass, and its result is what gets returned.
        return super.onOptionsItemSelected(item)
    }

    private fun saveShare(share: Boolean) {
        // Set before initPermission so the callback that arrives afterwards knows whether to save
        // or share.
        isShare = share
        initPermission()
    }

    override fun onBackPressed() {
        // Back first hides an open showcase overlay; only when none is visible does it leave the
        // screen.
        val visible = FancyShowCaseView.isVisible(this)
        if(visible) {
            FancyShowCaseView.hideCurrent(this)
        }
        else {
            super.onBackPressed()
        }
    }

    private fun displayAppIntro(context: Context) {
        val generalIntro = Pair(R.layout.intro_manual_signature_general, R.id.introOverlayNext)
        val settingsOverlayTriple = Triple(menuSettingView, R.layout.intro_signature_options, R.id.introOverlayNext)
        val saveOverlayTriple = Triple(menuSaveView, R.layout.intro_signature_options, R.id.introOverlayNext)
        val clearOverlayTriple = Triple(menuClearView, R.layout.intro_signature_options, R.id.introOverlayNext)

        val appIntroOverlayHelper = AppIntroOverlayHelper()
        // Overlays are queued as the general intro, then settings, save and clear; the seen flag
        // is stored only when the queue reports dismissal.
        appIntroOverlayHelper.manualShowCaseQueue(this, generalIntro, settingsOverlayTriple, saveOverlayTriple, clearOverlayTriple, object :
                AppIntroOverlayHelper.OnIntroOverlayDismissed {
            override fun onDismiss() {
                PreferenceHelper.setSPBoolean(context, PreferenceHelper.SP_INTRO_MANUAL_SIGNATURE, true)
            }
        })
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Posting defers the lookups until the menu item views have been added to the hierarchy.
        Handler().post {
            menuSettingView = findViewById(R.id.menuSettings)
            menuSaveView = findViewById(R.id.menuSave)
            menuClearView = findViewById(R.id.menuClear)
            // Opening the overflow menu prepares the menu again; the intro is checked once a visit.
            if (introChecked) return@post
            introChecked = true

            val showOverlayView = PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_INTRO_MANUAL_SIGNATURE, false)
            val appIntroDisplayed = PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_INTRO_APP, false)

            // With SP_INTRO_APP true the intro runs whatever the other flag holds; with both flags
            // false it also runs, since !false is true; it is skipped only when SP_INTRO_APP is
            // false and SP_INTRO_MANUAL_SIGNATURE is true.
            if(appIntroDisplayed || !showOverlayView) {
                displayAppIntro(this)
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun permissionGranted() {
        // isShare, set by saveShare, decides whether the signature is saved or shared.
        signatureSaveShare(this, drawing_view, manualSignatureParent, isShare)
    }

    override fun permissionDenied() {
        // On a plain denial the snackbar is short-lived, and its action asks for the permission
        // again.
        SnackbarUtils.displaySnackbarWithAction(findViewById<View>(R.id.manualSignatureParent), getString(R.string.storage_permission_info_message), Snackbar.LENGTH_LONG,
                getString(R.string.enable),
                object : SnackbarActionListener {
                    override fun onActionButtonClick() {
                        initPermission()
                    }
                })
    }

    override fun permissionNeverAskAgain() {
        // After never-ask-again, the system will not prompt again, so the snackbar stays until
        // dismissed and its action opens this app's details page in system settings.
        SnackbarUtils.displaySnackbarWithAction(findViewById<View>(R.id.manualSignatureParent), getString(R.string.storage_permission_info_message), Snackbar.LENGTH_INDEFINITE,
                getString(R.string.enable),
                object : SnackbarActionListener {
                    override fun onActionButtonClick() {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.data = Uri.parse("package:" + packageName)
                        startActivity(intent)
                    }
                })
    }

    private fun showPenThicknessDialog() {
        val manualPenThicknessItem = PreferenceHelper.getSPInt(this, PreferenceHelper.SP_PEN_TEXT_SIZE_MANUAL_ARRAY_POSITION, PreferenceHelper.DEFAULT_PEN_TEXT_SIZE_MANUAL)
        val penThicknessDialog = AlertDialog.Builder(this)
        penThicknessDialog.setTitle(getString(R.string.select_pen_thickness))

        val penThicknessArray = resources.getStringArray(R.array.manual_pen_thickness)
        // The saved array position preselects the matching radio item; a tap stores the new
        // position and applies it at once.
        penThicknessDialog.setSingleChoiceItems(penThicknessArray, manualPenThicknessItem, DialogInterface.OnClickListener {
            dialogInterface, item ->

            PreferenceHelper.setSPInt(this,
                    PreferenceHelper.SP_PEN_TEXT_SIZE_MANUAL_ARRAY_POSITION, item)
            setPenThickness(item)

            // Dismissing 200 ms later leaves the new radio selection on screen briefly before the
            // dialog closes.
            Handler().postDelayed({
                dialogInterface.dismiss()
            }, 200)
        })

        val finalDialog = penThicknessDialog.create()
        finalDialog.show()
    }

    private fun setPenThickness(manualPenThickness: Int) {
        // Widths come from the array position: position 0 gives 1 to 5, position 2 gives 3 to 7,
        // so the range is always 4 wide.
        drawing_view.setMinWidth(manualPenThickness + 1)
        drawing_view.setMaxWidth(manualPenThickness + 5)
    }

}
