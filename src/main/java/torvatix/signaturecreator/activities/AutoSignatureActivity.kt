/*
 * Lets the user type a signature, shows it in a chosen font with the saved size, color and style,
 * and saves or shares the result. onCreate shows a progress bar and starts an asynchronous
 * font-loading task. onFontsLoad then builds the horizontal font list, restores the saved text and
 * font position, and calls resumeViewUpdate, which applies every stored preference and hides the
 * progress bar. Text edits and font picks write back to PreferenceHelper, so later resumes and
 * visits read the same state. Save and share set isShare and pass through the permission callbacks
 * before signatureSaveShare runs, and a one-time check after menu preparation decides whether to
 * show the intro overlays.
 */
package torvatix.signaturecreator.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import com.google.android.gms.ads.AdRequest
import torvatix.signaturecreator.R
import torvatix.signaturecreator.adapters.SignatureAdapter
import torvatix.signaturecreator.customviews.CustomProgressbar
import torvatix.signaturecreator.customviews.gesture.MultiTouchListener
import torvatix.signaturecreator.interfaces.OnSignatureSelection
import torvatix.signaturecreator.interfaces.SnackbarActionListener
import torvatix.signaturecreator.tasks.GetAllFontsTask
import torvatix.signaturecreator.utils.AppIntroOverlayHelper
import torvatix.signaturecreator.utils.CustomFontUtils
import torvatix.signaturecreator.utils.CustomSpaceItemDecoration
import torvatix.signaturecreator.utils.PreferenceHelper
import torvatix.signaturecreator.utils.SignatureBackgroundUtils
import torvatix.signaturecreator.utils.signatureSaveShare
import torvatix.signaturecreator.utils.SnackbarUtils
import kotlinx.android.synthetic.main.activity_auto.*
import kotlinx.android.synthetic.main.dialog_text_style.view.*
import me.toptas.fancyshowcase.FancyShowCaseView

/**
 * Acts as its own text watcher, font-pick callback and font-load listener, so the adapter, the
 * edit field and GetAllFontsTask all report back into this one instance.
 */
class AutoSignatureActivity : BaseActivity(), OnSignatureSelection, TextWatcher,
        GetAllFontsTask.FontLoadListener {

    /**
     * Set only in onFontsLoad and onSignatureSelected; every call to updateTextStyle reads it, so
     * no style may be applied before the fonts have loaded.
     */
    private lateinit var currentTypeFace: Typeface
    /**
     * Null until onFontsLoad runs; calls made through it before then are skipped.
     */
    private var signatureAdapter: SignatureAdapter? = null
    private lateinit var sheetBehavior: BottomSheetBehavior<*>
    /**
     * Becomes true once the fonts are loaded; onResume checks it, so resumeViewUpdate, which needs
     * currentTypeFace, never runs ahead of onFontsLoad.
     */
    private var fontsListStatus: Boolean = false
    /**
     * Measured height of signatureParentView, 0 until the first layout pass; resumeViewUpdate
     * reuses it once it is known.
     */
    private var signatureViewHeight: Int = 0

    // menu views
    private lateinit var menuSaveView: View
    private lateinit var menuSettingView: View
    private lateinit var menuTextView: View
    private lateinit var menuExternalFontFolderView: View

    // use to determine if share or save
    private var isShare: Boolean = false
    // set once this visit's intro check has run
    private var introChecked: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto)
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // display signature list panel if not already
        CustomProgressbar.showProgressBar(this, false)
        // The sheet starts collapsed to its title. Tapping the title expands it from any state
        // other than expanded, and collapses it otherwise.
        sheetBehavior = BottomSheetBehavior.from(bottomSheetParent)
        txtTitleSignatures.setOnClickListener {
            if (sheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        // Keeps the title's arrow icon in step with the sheet; states other than expanded and
        // collapsed leave the icon as it is.
        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        txtTitleSignatures.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        txtTitleSignatures.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0)
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                    }
                    else -> {
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // initial to hide edit signature panel
        edtSignatureParent.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            // Runs once, before the first frame. The panel is moved up by its own height, e.g.
            // -200 for a 200-pixel panel, so it starts out of view, and returning false cancels
            // that drawing pass so the panel never shows in place. toggleEditSignaturePanel then
            // treats any nonzero translation as hidden.
            override fun onPreDraw(): Boolean {
                val downY = -edtSignatureParent.height.toFloat()
                edtSignatureParent.viewTreeObserver.removeOnPreDrawListener(this)
                edtSignatureParent.translationY = downY
                return false
            }
        })
        imageViewEdtSignatureUp.setOnClickListener {
            toggleEditSignaturePanel()
        }
        // Lets the preview text be moved with touch gestures on top of the background.
        txtSignature.setOnTouchListener(MultiTouchListener())
        // Loading is asynchronous; the result arrives in onFontsLoad, which finishes setting up
        // the screen.
        GetAllFontsTask(this, this).execute()
    }

    private fun displayAppIntro(context: Context) {
        val textOverlay = Triple(menuTextView, R.layout.intro_signature_options, R.id.introOverlayNext)

        val settingsOverlayTriple = Triple(menuSettingView, R.layout.intro_signature_options, R.id.introOverlayNext)

        val saveOverlayTriple = Triple(menuSaveView, R.layout.intro_signature_options, R.id.introOverlayNext)

        val externalFontTriple = Triple(menuExternalFontFolderView, R.layout.intro_signature_options, R.id.introOverlayNext)

        val externalFontSampleTriple = Triple(menuExternalFontFolderView, R.layout.intro_auto_signature_external_fonts_folder_help, R.id.introOverlayNext)

        val dragOverlayTriple = Triple(bottomSheetParent, R.layout.intro_signature_options, R.id.introOverlayNext)

        val generalOverlayPair = Pair(R.layout.intro_auto_signature_general, R.id.introOverlayNext)

        // Each Triple pairs an anchor view with an overlay layout and the id of its next button,
        // while the Pair gives a layout and button with no anchor view. When the queue is
        // dismissed, the sheet opens and the intro flag is stored.
        AppIntroOverlayHelper().autoShowCaseQueue(this, textOverlay, settingsOverlayTriple,
                saveOverlayTriple, externalFontTriple, externalFontSampleTriple, dragOverlayTriple, generalOverlayPair,
                object : AppIntroOverlayHelper.OnIntroOverlayDismissed {
                    override fun onDismiss() {
                        sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                        PreferenceHelper.setSPBoolean(context, PreferenceHelper.SP_INTRO_AUTO_SIGNATURE, true)
                    }
                })
    }

    /**
     * Shows only the two external-folder overlays; the folder is created only after the user
     * dismisses them.
     */
    private fun displayAppIntroForExternalFontFolder() {
        val externalFontTriple = Triple(menuExternalFontFolderView, R.layout.intro_signature_options, R.id.introOverlayNext)

        val externalFontSampleTriple = Triple(menuExternalFontFolderView, R.layout.intro_auto_signature_external_fonts_folder_help, R.id.introOverlayNext)

        AppIntroOverlayHelper().autoExternalFontsFolderShowCaseQueue(this, externalFontTriple, externalFontSampleTriple,
                object : AppIntroOverlayHelper.OnIntroOverlayDismissed {
                    override fun onDismiss() {
                        // The returned flag picks which message the snackbar shows.
                        if (CustomFontUtils().statusCreateExternalFontDirectory()) {
                            SnackbarUtils.displaySnackbar(findViewById(R.id.slidingLayout), getString(R.string.external_font_folder_created_successfully), Snackbar.LENGTH_LONG)
                        } else {
                            SnackbarUtils.displaySnackbar(findViewById(R.id.slidingLayout), getString(R.string.external_font_folder_created_failed), Snackbar.LENGTH_LONG)
                        }
                    }
                })
    }

    /**
     * Before onFontsLoad has run, nothing more happens here. Afterwards, returning from settings
     * re-reads size, color, style and background.
     */
    override fun onResume() {
        super.onResume()
        if (fontsListStatus) {
            resumeViewUpdate()
        }
    }

    /**
     * The folder item shows the selected icon when the external font directory already exists.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_auto, menu)
        val externalFontMenuItem = menu.findItem(R.id.menuCreateExternalFolder)
        externalFontMenuItem.icon = if (CustomFontUtils().isExternalFontDirectoryCreated()) {
            ContextCompat.getDrawable(this, R.drawable.ic_create_external_font_folder_selected)
        } else {
            ContextCompat.getDrawable(this, R.drawable.ic_create_external_font_folder)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.menuSignature -> {
                toggleEditSignaturePanel()
            }
            R.id.menuSettings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            R.id.menuStyle -> {
                createTextStyleDialog()
            }
            R.id.menuCreateExternalFolder -> {
                createExternalFolderFont()
            }
            R.id.menuSave -> {
                saveShare(false)
            }
            R.id.menuShare -> {
                saveShare(true)
            }
        }
        // Every handled item still falls through to super, whose result is returned.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The intro path leads to folder creation on dismiss; if the folder already exists, only a
     * message shows.
     */
    private fun createExternalFolderFont() {
        if (!CustomFontUtils().isExternalFontDirectoryCreated()) {
            displayAppIntroForExternalFontFolder()
        } else {
            SnackbarUtils.displaySnackbar(findViewById(R.id.slidingLayout), getString(R.string.external_font_folder_already_created), Snackbar.LENGTH_LONG)
        }
    }

    private fun updateTextColor() {
        // Black is used when no pen color has been stored.
        val penColor = PreferenceHelper.getSPInt(this, PreferenceHelper.SP_PEN_TEXT_COLOR, Color.BLACK)
        txtSignature.setTextColor(penColor)
    }

    /**
     * Zero translation means fully shown. Any other value, including a point mid-animation, counts
     * as hidden and opens the panel.
     */
    private fun toggleEditSignaturePanel() {
        if (edtSignatureParent.translationY == 0f) {
            hideEditSignaturePanel()
        } else {
            showEditSignaturePanel()
        }
    }

    private fun showEditSignaturePanel() {
        edtSignatureParent.animate().translationY(0f).start()
    }

    private fun hideEditSignaturePanel() {
        // The height is read at call time, so the hidden offset matches the panel's current size.
        edtSignatureParent.animate().translationY(-edtSignatureParent.height.toFloat()).start()
    }

    /**
     * The dialog edits bold, italic and underline as the selected states of three views. Only the
     * apply button stores them and restyles the preview; cancel drops the toggles and leaves the
     * stored values as they were.
     */
    private fun createTextStyleDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_text_style, null)
        val dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.signatureStyle))
                .setMessage(getString(R.string.dialog_signature_empty_message))
                .setView(dialogView)
                .setPositiveButton(getString(R.string.apply)) { _, _ ->
                    PreferenceHelper.setSPBoolean(this, PreferenceHelper.SP_BOLD, dialogView.styleBold.isSelected)
                    PreferenceHelper.setSPBoolean(this, PreferenceHelper.SP_ITALIC, dialogView.styleItalic.isSelected)
                    PreferenceHelper.setSPBoolean(this, PreferenceHelper.SP_UNDERLINE, dialogView.styleUnderline.isSelected)
                    updateTextStyle(dialogView.styleBold.isSelected, dialogView.styleItalic.isSelected, dialogView.styleUnderline.isSelected)
                }
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
        // Preloads the toggles from the stored values, false when none is stored, so the dialog
        // opens showing the current style.
        dialogView.styleBold.isSelected = PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_BOLD, false)
        dialogView.styleItalic.isSelected = PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_ITALIC, false)
        dialogView.styleUnderline.isSelected = PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_UNDERLINE, false)
        dialogView.styleBold.setOnClickListener(clickListener)
        dialogView.styleItalic.setOnClickListener(clickListener)
        dialogView.styleUnderline.setOnClickListener(clickListener)
        dialog.show()
    }

    // toggles the selected state of a style option in the style dialog
    private val clickListener = View.OnClickListener {
        it.isSelected = !it.isSelected
    }

    /**
     * The face is rebuilt from currentTypeFace on each call, so turning a flag off drops that
     * style rather than keeping the last one. For example, bold true and italic false gives BOLD,
     * and both false uses the plain face.
     */
    private fun updateTextStyle(isBold: Boolean, isItalic: Boolean, isUnderline: Boolean) {
        if (isBold && isItalic) {
            txtSignature.setTypeface(currentTypeFace, Typeface.BOLD_ITALIC)
        } else if (isBold && !isItalic) {
            txtSignature.setTypeface(currentTypeFace, Typeface.BOLD)
        } else if (!isBold && isItalic) {
            txtSignature.setTypeface(currentTypeFace, Typeface.ITALIC)
        } else {
            txtSignature.setTypeface(currentTypeFace)
        }
        if (isUnderline) {
            // Only the underline flag changes; anti-aliasing and the other flags stay as they are.
            txtSignature.paintFlags = txtSignature.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        } else {
            // Clears only the underline bit by masking with its inverse.
            txtSignature.paintFlags = txtSignature.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        }
    }

    /**
     * An open intro overlay is closed first, so back does not leave the screen while an overlay is
     * shown.
     */
    override fun onBackPressed() {
        if (FancyShowCaseView.isVisible(this)) {
            FancyShowCaseView.hideCurrent(this)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Called from the adapter when a font is picked.
     */
    override fun onSignatureSelected(typeface: Typeface, position: Int) {
        currentTypeFace = typeface
        // The saved style is applied on top of the new face, as on resume.
        updateTextStyle(PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_BOLD, false), PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_ITALIC, false),
                PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_UNDERLINE, false))
        // store current signature position here
        PreferenceHelper.setSPInt(this, PreferenceHelper.SP_TYPEFACE_POSITION, position)

        // update view with status
        signatureAdapter?.updateSignature(txtSignature.text.toString(), position)
    }

    /**
     * Size and style come from stored preferences in resumeViewUpdate instead, so these callbacks
     * leave the preview unchanged.
     */
    override fun onSignatureSizeChanged(textSize: Int) {

    }

    override fun onStyleChanged(bold: Boolean, italic: Boolean, underline: Boolean) {

    }

    /**
     * Shows the preview only for non-empty text, so an empty string hides it with GONE. The same
     * text and position go on to the adapter.
     */
    private fun updateCurrentSignature(sign: String, position: Int) {
        txtSignature.visibility = if (sign.isNotEmpty()) View.VISIBLE else View.GONE
        txtSignature.text = sign
        signatureAdapter?.updateSignature(sign, position)
    }

    private fun updateSignatureSize(textSize: Int) {
        // The Kotlin textSize setter calls setTextSize(float), so the value is taken in scaled
        // pixels.
        txtSignature.textSize = textSize.toFloat()

    }

    // display ads
    private fun displayAd() {
        // Each banner gets its own new request.
        adViewOne.loadAd(AdRequest.Builder().build())
        adViewTwo.loadAd(AdRequest.Builder().build())

    }

    /**
     * Stores the mode before the permission check, so permissionGranted, which may be called
     * later, knows whether to save or share.
     */
    private fun saveShare(isShare: Boolean) {
        this.isShare = isShare
        initPermission()
    }

    /**
     * Each prepare posts to the main thread's queue, so the lookups run after the toolbar has
     * placed its item views. The views are refreshed on every call, which keeps them set before
     * either intro method uses them.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        Handler().post {
            menuTextView = findViewById(R.id.menuSignature)
            menuSettingView = findViewById(R.id.menuSettings)
            menuSaveView = findViewById(R.id.menuSave)
            menuExternalFontFolderView = findViewById(R.id.menuCreateExternalFolder)
            // Opening the overflow menu prepares the menu again; the intro is checked once a visit.
            if (introChecked) return@post
            introChecked = true

            // show overlay
            val autoSignatureAppIntroDone = PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_INTRO_AUTO_SIGNATURE, false)
            val appIntroDisplayed = PreferenceHelper.getSPBoolean(this@AutoSignatureActivity, PreferenceHelper.SP_INTRO_APP, false)
            // The intro is skipped and the sheet opened only when the app-level flag is false and
            // this screen's own flag is true. Any other pair, such as both true, shows the intro.
            if (!appIntroDisplayed && autoSignatureAppIntroDone) {
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                displayAppIntro(this)
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Called by the base permission flow once storage access is allowed; isShare was set earlier
     * by saveShare.
     */
    override fun permissionGranted() {
        signatureSaveShare(this, signatureParentView, slidingLayout, isShare)
    }

    /**
     * The action asks again through initPermission.
     */
    override fun permissionDenied() {
        SnackbarUtils.displaySnackbarWithAction(findViewById(R.id.slidingLayout), getString(R.string.storage_permission_info_message),
                Snackbar.LENGTH_LONG, getString(R.string.enable), object : SnackbarActionListener {
            override fun onActionButtonClick() {
                initPermission()
            }
        })
    }

    /**
     * Here the action does not ask again but opens the app's details page in system settings. This
     * snackbar stays until it is acted on or dismissed.
     */
    override fun permissionNeverAskAgain() {
        SnackbarUtils.displaySnackbarWithAction(findViewById(R.id.slidingLayout), getString(R.string.storage_permission_info_message),
                Snackbar.LENGTH_INDEFINITE, getString(R.string.enable), object : SnackbarActionListener {
            override fun onActionButtonClick() {
                val intent = Intent()
                intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The package: scheme addresses this app's own settings page.
                val uri = Uri.parse("package:$packageName")
                intent.data = uri
                startActivity(intent)
            }
        })
    }

    /**
     * Fires on every edit of edtSignature, including the setText in onFontsLoad. The preview gets
     * trimmed text, so "  ab " shows as "ab" and all-space input hides it. The trimmed text is
     * also stored for the next visit.
     */
    override fun afterTextChanged(editable: Editable?) {
        val s = editable.toString()
        // Position 1 is the default when none has been stored.
        updateCurrentSignature(s.trim(), PreferenceHelper.getSPInt(this, PreferenceHelper.SP_TYPEFACE_POSITION, 1))
        PreferenceHelper.setSPString(this, PreferenceHelper.SP_SIGNATURE, edtSignature.text.toString().trim())
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    /**
     * Runs when GetAllFontsTask completes and finishes setting up the screen.
     */
    override fun onFontsLoad(fontList: List<Typeface>) {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        val decoration = CustomSpaceItemDecoration(16)
        recyclerView.addItemDecoration(decoration)
        // The adapter gets the stored position, 1 by default, along with the font list.
        signatureAdapter = SignatureAdapter(fontList, PreferenceHelper.getSPInt(this, PreferenceHelper.SP_TYPEFACE_POSITION, 1), this)
        recyclerView.adapter = signatureAdapter
        // The stored position, or 1 when none is saved, indexes fontList directly. A position past
        // the list, as when external fonts are gone, falls back to 1.
        currentTypeFace = fontList.getOrElse(PreferenceHelper.getSPInt(this, PreferenceHelper.SP_TYPEFACE_POSITION, 1)) { fontList[1] }
        // The watcher is added before setText, so restoring the saved text also runs
        // afterTextChanged and fills the preview.
        edtSignature.addTextChangedListener(this)
        edtSignature.setText(PreferenceHelper.getSPString(this, PreferenceHelper.SP_SIGNATURE, ""))
        // Puts the cursor at the end of the restored text. Both calls read the same stored string,
        // so the length fits.
        edtSignature.setSelection(PreferenceHelper.getSPString(this, PreferenceHelper.SP_SIGNATURE, "").length)
        // show edit signature panel
        showEditSignaturePanel()

        // From here on, onResume can refresh the view.
        fontsListStatus = true
        resumeViewUpdate()
    }

    /**
     * Re-applies every stored setting to the preview: text, size, style, color and background. It
     * then loads the ads and finally hides the progress bar shown in onCreate.
     */
    private fun resumeViewUpdate() {
        updateCurrentSignature(PreferenceHelper.getSPString(this, PreferenceHelper.SP_SIGNATURE, ""), PreferenceHelper.getSPInt(this, PreferenceHelper.SP_TYPEFACE_POSITION, 1))
        // DEFAULT_PEN_TEXT_SIZE_AUTO applies when no size has been stored.
        updateSignatureSize(PreferenceHelper.getSPInt(this, PreferenceHelper.SP_SIZE, PreferenceHelper.DEFAULT_PEN_TEXT_SIZE_AUTO))
        val isBold = PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_BOLD, false)
        val isItalic = PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_ITALIC, false)
        val isUnderline = PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_UNDERLINE, false)
        // update text style
        updateTextStyle(isBold, isItalic, isUnderline)
        updateTextColor()

        // Zero means the view has not been measured yet, so loading the background waits for the
        // first layout.
        if (signatureViewHeight != 0) {
            SignatureBackgroundUtils().loadSignatureBackground(this, signatureParentView, signatureViewHeight)
        } else {
            signatureParentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener is removed at once so it runs a single time, and the measured
                    // height is cached for later resumes.
                    signatureParentView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    signatureViewHeight = signatureParentView.measuredHeight
                    SignatureBackgroundUtils().loadSignatureBackground(this@AutoSignatureActivity, signatureParentView, signatureViewHeight)
                }
            })
        }
        displayAd()
        CustomProgressbar.hideProgressBar()
    }
}
