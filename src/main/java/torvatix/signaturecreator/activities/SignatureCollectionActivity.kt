/*
 * Shows the saved signatures in a two-column grid with a banner ad. Each time the screen starts,
 * it asks for permission through the base class. On a grant it shows a progress bar and, one
 * second later, runs GetAllSignatureCollectionsTask, which reports back through
 * onSignaturesLoaded; there the bar is hidden and the grid refreshed. A denial shows an indefinite
 * snackbar whose action asks again, while never-ask-again sends the user to this app's settings
 * screen.
 */
package torvatix.signaturecreator.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import torvatix.signaturecreator.R
import torvatix.signaturecreator.adapters.SignatureCollectionAdapter
import torvatix.signaturecreator.customviews.CustomProgressbar
import torvatix.signaturecreator.interfaces.SnackbarActionListener
import torvatix.signaturecreator.tasks.GetAllSignatureCollectionsTask
import torvatix.signaturecreator.tasks.GetAllSignatureCollectionsTask.OnSignaturesCollection
import torvatix.signaturecreator.utils.CustomSpaceItemDecoration
import torvatix.signaturecreator.utils.SnackbarUtils

class SignatureCollectionActivity : BaseActivity(), OnSignaturesCollection {

    /**
     * Set once in onCreate and filled only when onSignaturesLoaded receives the task's list, so it
     * is still empty until the first load finishes.
     */
    private var signatureCollectionAdapter: SignatureCollectionAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature_collection)
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // The grid shows two signatures per row, with a CustomSpaceItemDecoration(16) gap between
        // items.
        findViewById<RecyclerView>(R.id.photoRecyclerView).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.photoRecyclerView).setHasFixedSize(true)

        val customSpaceItemDecoration = CustomSpaceItemDecoration(16)
        findViewById<RecyclerView>(R.id.photoRecyclerView).addItemDecoration(customSpaceItemDecoration)


        signatureCollectionAdapter = SignatureCollectionAdapter(this@SignatureCollectionActivity)

        findViewById<RecyclerView>(R.id.photoRecyclerView).adapter = signatureCollectionAdapter


    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the screen becomes visible, so coming back from the settings
        // screen checks permission again and reloads the list.
        initPermission()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // After finishing, the call still falls through to the superclass, and its result is
            // returned for every item.
            android.R.id.home -> finish()

        }
        return super.onOptionsItemSelected(item)
    }


    override fun onResume() {
        super.onResume()
        // A new ad request is sent on every resume, not only the first one.
        displayAd()
    }

    private fun displayAd() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adViewOne).loadAd(adRequest)
    }

    /**
     * The progress bar shown here is hidden only in onSignaturesLoaded once the task
     * reports back.
     */
    override fun permissionGranted() {
        CustomProgressbar.showProgressBar(this,false)

        // Load the saved signatures after a short delay
        Handler().postDelayed({
            GetAllSignatureCollectionsTask(this@SignatureCollectionActivity).execute()
        }, 1000)


    }

    override fun permissionDenied() {
        // With LENGTH_INDEFINITE the message stays up until its action is tapped, and tapping it
        // runs the whole permission check again.
        SnackbarUtils.displaySnackbarWithAction(findViewById(R.id.parentView), getString(R.string.storage_permission_collection_view), Snackbar.LENGTH_INDEFINITE,getString(R.string.enable),object :SnackbarActionListener{
            override fun onActionButtonClick() {
                initPermission()
            }

        })

    }

    override fun permissionNeverAskAgain() {
        SnackbarUtils.displaySnackbarWithAction(findViewById(R.id.parentView), getString(R.string.storage_permission_collection_view), Snackbar.LENGTH_INDEFINITE,getString(R.string.enable),object :SnackbarActionListener{
            override fun onActionButtonClick() {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The "package:" URI with this app's own package name opens this app's details
                // page in the system settings.
                intent.data = Uri.parse("package:" + packageName)
                startActivity(intent)
            }

        })
    }

    override fun onSignaturesLoaded(signatures:List<String>) {
        // This closes the progress bar that permissionGranted opened.
        CustomProgressbar.hideProgressBar()
           signatureCollectionAdapter?.updateCollection(signatures)
           // The adapter is handed the new list first, then notifyDataSetChanged redraws the grid
           // with it.
           signatureCollectionAdapter?.notifyDataSetChanged()
          val txtViewEmpty = findViewById<TextView>(R.id.txtEmptyView)
          // An empty list shows only the empty-state text; a list of three paths hides that text
          // and shows the three items in the grid.
          txtViewEmpty.visibility=if(signatures.isEmpty()) View.VISIBLE else View.GONE

    }


}
