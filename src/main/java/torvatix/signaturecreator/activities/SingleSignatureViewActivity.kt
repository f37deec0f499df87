/*
 * Shows one stored signature image, whose path comes from the launching intent, and lets the user
 * delete it, share it or export it as PNG or PDF from the toolbar menu. The image is loaded only
 * when BaseActivity's permission check, started in onStart, reports success through
 * permissionGranted. A denial shows a snackbar that offers either a retry or the app settings.
 * Each export runs as a task that calls back onDocumentCreateSuccessfully or
 * onImageCreateSuccessfully with the output path, and a dialog then offers to view or share that
 * file through FileProvider URIs. The menu item views are captured after layout to drive an intro
 * overlay.
 */
package torvatix.signaturecreator.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import torvatix.signaturecreator.R
import torvatix.signaturecreator.document.CreateDocumentTask
import torvatix.signaturecreator.interfaces.SnackbarActionListener
import torvatix.signaturecreator.tasks.CopySignatureToOpenDirTask
import torvatix.signaturecreator.utils.AppIntroOverlayHelper
import torvatix.signaturecreator.utils.Constant
import torvatix.signaturecreator.utils.PreferenceHelper
import torvatix.signaturecreator.utils.shareFile
import torvatix.signaturecreator.utils.SnackbarUtils

import java.io.File

import me.toptas.fancyshowcase.FancyShowCaseView

class SingleSignatureViewActivity : BaseActivity(), CreateDocumentTask.DocumentOperationCallback, CopySignatureToOpenDirTask.ImagetOperationCallback {

    /**
     * Decimal string of the path's String.hashCode, so a path hashing to -12345 gives "-12345". It
     * is passed as the id to both export tasks, and different paths can share a hash.
     */
    private lateinit var signatureFileId: String
    /**
     * These three are lateinit and are assigned only inside the block posted by
     * onPrepareOptionsMenu, so displayAppIntro must not run before that block has run.
     */
    private lateinit var menuExport: View
    private lateinit var menuShare: View
    private lateinit var menuDelete: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_signature_view)

        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        signatureFileId = intent.getStringExtra(Constant.INTENT_SINGLE_SIGNATURE_PATH).hashCode().toString()
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart rather than onCreate, so the check repeats each time the screen becomes
        // visible, for example after the user returns from the settings screen, and the image
        // loads once access is granted.
        initPermission()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_signature_view, menu)
        return true
    }

    override fun onResume() {
        super.onResume()

        displayAd()
    }

    private fun displayAd() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adViewOne).loadAd(adRequest)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.menuDelete -> {
                deleteSignature()
            }
            R.id.menuExport -> {
                exportSignature()
            }
            R.id.menuShare -> {
                shareSignature()
            }
        }

        // Handled items still fall through to super, so the returned value is whatever the base
        // implementation reports.
        return super.onOptionsItemSelected(item)
    }


    private fun shareSignature() {
        val signaturePath: String = intent.getStringExtra(Constant.INTENT_SINGLE_SIGNATURE_PATH)
        shareFile(this, signaturePath)
    }

    private fun deleteSignature() {
        AlertDialog
            .Builder(this)
            .setCancelable(false)
            .setTitle(getString(R.string.delete_signature_title))
            .setMessage(getString(R.string.delete_signature_message))
            .setPositiveButton(getString(R.string.yes)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // The activity finishes whether or not the delete succeeds, so the user never
                // stays on a screen whose file may be gone; only the toast differs.
                val file = File(intent.getStringExtra(Constant.INTENT_SINGLE_SIGNATURE_PATH))
                if (file.delete()) {
                    Toast.makeText(this, getString(R.string.signature_deleted), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, getString(R.string.failed_to_delete_signature), Toast.LENGTH_SHORT).show()
                }
                finish()
            }.setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }.create().show()
    }

    private fun exportSignature() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.options))
        builder.setItems(
            arrayOf(
                getString(R.string.png), getString(R.string.pdf)
            )
        ) { dialog, which ->
            when (which) {
                // The which index follows the order of the items array: 0 is PNG and 1 is PDF.
                0 -> {
                    exportPngSignature()
                }
                1 -> {
                    exportPDFSignature()
                }
            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    private fun exportPDFSignature() {
        val sPath = intent.getStringExtra(Constant.INTENT_SINGLE_SIGNATURE_PATH)
        val file = File(sPath)
        val listOfImages = ArrayList<String>()

        // The document task gets a one-element list, so the PDF holds just this image. The output
        // name is the file name without its extension, so "sig_1.png" gives "sig_1".
        listOfImages.add(intent.getStringExtra(Constant.INTENT_SINGLE_SIGNATURE_PATH))
        CreateDocumentTask(this, file.nameWithoutExtension, signatureFileId, listOfImages, this).execute()
    }

    private fun exportPngSignature() {
        val sPath = intent.getStringExtra(Constant.INTENT_SINGLE_SIGNATURE_PATH)
        val file = File(sPath)
        // Passes this activity as the callback, so the result arrives in
        // onImageCreateSuccessfully.
        CopySignatureToOpenDirTask(this, file, signatureFileId, this).execute()
    }

    override fun permissionGranted() {
        // Drawable.createFromPath returns null when the file cannot be decoded, and that leaves
        // the ImageView empty.
        findViewById<ImageView>(R.id.singleSignatureView).setImageDrawable(Drawable.createFromPath(intent.getStringExtra(Constant.INTENT_SINGLE_SIGNATURE_PATH)))
    }

    override fun permissionDenied() {
        SnackbarUtils.displaySnackbarWithAction(                       //show snackbar
                findViewById<View>(R.id.parentView), getString(R.string.storage_permission_collection_view),
                Snackbar.LENGTH_INDEFINITE, getString(R.string.enable), object : SnackbarActionListener {
            override fun onActionButtonClick() {
                // Retries the permission check, which calls back one of the three permission
                // methods again.
                initPermission()
            }
        })
    }

    override fun permissionNeverAskAgain() {
        SnackbarUtils.displaySnackbarWithAction(                       //show snackbar
                findViewById<View>(R.id.parentView), getString(R.string.storage_permission_collection_view),
                Snackbar.LENGTH_INDEFINITE, getString(R.string.enable), object : SnackbarActionListener {
            override fun onActionButtonClick() {
                // Opens this app's system details screen, since the permission prompt will no
                // longer appear once it is set to never ask again.
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.parse("package:$packageName")
                }
                startActivity(intent)
            }
        })
    }


    override fun onDocumentCreateSuccessfully(path: String) {
        // A blank path is how the task reports failure; any non-blank path is treated as a created
        // PDF.
        if (!path.isBlank()) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.options))
            builder.setItems(
                arrayOf(
                    getString(R.string.view), getString(R.string.share)
                )
            ) { _, which ->
                when (which) {
                    0 -> {
                        viewDocument(path)
                    }
                    1 -> {
                        // The MIME type is fixed here, while viewDocument derives its type from
                        // the file extension.
                        shareDocument(path, "application/pdf")
                    }
                }
            }
            val dialog = builder.create()
            dialog.show()
        } else {
            SnackbarUtils.displaySnackbar(findViewById<View>(R.id.parentView), getString(R.string.failed_to_create_document), Snackbar.LENGTH_SHORT)
        }
    }

    override fun onImageCreateSuccessfully(path: String) {
        // Same flow as the PDF callback, but sharing uses image/png and a failure shows its own
        // message.
        if (!path.isBlank()) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.options))
            builder.setItems(
                arrayOf(
                    getString(R.string.view), getString(R.string.share)
                )
            ) { _, which ->
                when (which) {
                    0 -> {
                        viewDocument(path)
                    }
                    1 -> {
                        shareDocument(path, "image/png")
                    }
                }
            }
            val dialog = builder.create()
            dialog.show()
        } else {
            SnackbarUtils.displaySnackbar(findViewById<View>(R.id.parentView), getString(R.string.failed_to_create_image), Snackbar.LENGTH_SHORT)
        }
    }

    private fun viewDocument(documentPath: String) {
        val mime = MimeTypeMap.getSingleton()

        val file = File(documentPath)
        // Takes the text after the last dot, so "sig.pdf" gives "pdf" and then "application/pdf".
        // A name with no dot gives lastIndexOf -1 and keeps the whole name. An unknown extension
        // makes type null.
        val ext = file.name.substring(file.name.lastIndexOf(".") + 1)
        val type = mime.getMimeTypeFromExtension(ext)

        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val attachmentUri: Uri? = getUri(file)
                intent.setDataAndType(attachmentUri, type)
            } else {
                intent.setDataAndType(Uri.fromFile(file), type)
            }

            startActivityForResult(intent, 200)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No activity found to open this file.", Toast.LENGTH_LONG).show()
        }
    }

    private fun shareDocument(documentPath: String, fileType: String) {


        // The URI is built before the existence check. getUriForFile throws if the path lies
        // outside the provider's configured directories.
        val uri = FileProvider.getUriForFile(this, "com.torvatix.signaturecreator.provider", File(documentPath))
        val intentShareFile = Intent(Intent.ACTION_SEND)
        val fileWithinMyDir = File(documentPath)

        // When the file is missing, nothing is shared and no message is shown.
        if (fileWithinMyDir.exists()) {
            intentShareFile.type = fileType
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri)
            startActivity(Intent.createChooser(intentShareFile, null))
        }
    }

    private fun getUri(filePath: File): Uri {
        return FileProvider.getUriForFile(this, "com.torvatix.signaturecreator.provider", filePath)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The post defers the lookup until after the menu has been laid out, when the action item
        // views exist and findViewById can return them. This block runs on every menu preparation.
        Handler().post {
            menuExport = findViewById(R.id.menuExport)
            menuShare = findViewById(R.id.menuShare)
            menuDelete = findViewById(R.id.menuDelete)

            val viewSignatureIntroDone = PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_INTRO_VIEW_SIGNATURE, false)
            val appIntroDisplayed = PreferenceHelper.getSPBoolean(this, PreferenceHelper.SP_INTRO_APP, false)

            // The intro shows when the app-intro flag is set or this screen's intro is not done.
            // Both false shows it, and both true still shows it; only app false with view true
            // skips it.
            if (appIntroDisplayed || !viewSignatureIntroDone) {
                displayAppIntro(this)
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    private fun displayAppIntro(context: Context) {

        // Each Triple pairs a target view with the overlay layout and its next-button id; the
        // helper queues them in the order export, share, delete.
        val exportOverlayTriple = Triple(menuExport, R.layout.intro_signature_options, R.id.introOverlayNext)
        val shareOverlayTriple = Triple(menuShare, R.layout.intro_signature_options, R.id.introOverlayNext)
        val deleteOverlayTriple = Triple(menuDelete, R.layout.intro_signature_options, R.id.introOverlayNext)
        AppIntroOverlayHelper().signatureOptionsShowCaseQueue(this, exportOverlayTriple, shareOverlayTriple, deleteOverlayTriple,
                object : AppIntroOverlayHelper.OnIntroOverlayDismissed {
                    override fun onDismiss() {
                        // The screen's intro is marked done only when the overlay queue is
                        // dismissed, not when it starts.
                        PreferenceHelper.setSPBoolean(context, PreferenceHelper.SP_INTRO_VIEW_SIGNATURE, true)
                    }
                })
    }

    override fun onBackPressed() {

        // While a showcase overlay is visible, back hides that overlay instead of leaving the
        // screen.
        if (FancyShowCaseView.isVisible(this)) FancyShowCaseView.hideCurrent(this)
        else super.onBackPressed()
    }
}
