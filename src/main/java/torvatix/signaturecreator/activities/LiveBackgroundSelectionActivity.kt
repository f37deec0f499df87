/*
 * Shows a two-column grid of background image entries read from one Firestore document. onCreate
 * attaches an adapter holding an empty list and starts the fetch. When the read completes, the
 * adapter receives the document's image array, and either the grid or an empty-state text is
 * shown. A failed read or a missing document shows an indefinite snackbar whose Retry action calls
 * the fetch again, so retries can repeat until one succeeds. A banner ad is requested on every
 * resume.
 */
package torvatix.signaturecreator.activities

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import torvatix.signaturecreator.R
import torvatix.signaturecreator.adapters.StoreImagesAdapter
import torvatix.signaturecreator.customviews.CustomProgressbar
import torvatix.signaturecreator.interfaces.SnackbarActionListener
import torvatix.signaturecreator.utils.Constant
import torvatix.signaturecreator.utils.SnackbarUtils

class LiveBackgroundSelectionActivity : AppCompatActivity() {

    /**
     * Starts with an empty list so the grid can be attached before any data arrives; new contents
     * come in through updateCollection.
     */
    internal var storeImagesAdapter: StoreImagesAdapter? = null
    private val firebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * Activity OnCreate method.
     * Initialize the views and listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_background)

        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Two spans per row give the two-column grid.
        val layoutManager = GridLayoutManager(this, 2)

        // Fixed size tells RecyclerView that item changes do not resize the view itself, so it can
        // skip relaying out the container.
        findViewById<RecyclerView>(R.id.imageRecyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.imageRecyclerView).layoutManager = layoutManager

        storeImagesAdapter = StoreImagesAdapter(this, emptyList())
        findViewById<RecyclerView>(R.id.imageRecyclerView).adapter = storeImagesAdapter

        fetchLiveBackgrounds()
    }

    /**
     * Activity OnResume method.
     * Used for display advertisement
     */
    override fun onResume() {
        super.onResume()

        // The ad is requested here rather than in onCreate, so a new ad load starts each time the
        // screen comes back to the foreground.
        displayAd()
    }

    /**
     * Display advertisement
     */
    private fun displayAd() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }

    /**
     * Fetch live backgrounds from firestore
     */
    internal fun fetchLiveBackgrounds() {
        // The bar is hidden as the first step of the completion callback, on success and failure
        // alike.
        CustomProgressbar.showProgressBar(this, false)

        val firestoreCollection = firebaseFirestore.collection(Constant.FIRESTORE_COLLECTION_BACKGROUND)
        val firestoreDocument = firestoreCollection.document(Constant.FIRESTORE_DOCUMENT_BACKGROUND_KEY)

        // The listener runs when the asynchronous read completes, and this method returns before
        // any data is available.
        firestoreDocument.get().addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {
            override fun onComplete(task: Task<DocumentSnapshot>) {
                CustomProgressbar.hideProgressBar()

                if (task.isSuccessful) {

                    // A successful task only means the read finished. A document missing from the
                    // collection still comes back, and it is reported here as a fetch error.
                    if (task.result.exists()) {
                        val data = task.result.data

                        @Suppress("UNCHECKED_CAST")
                        val backgroundImagesList = data?.get(Constant.FIRESTORE_ARRAY_IMAGES_KEY) as List<String>

                        storeImagesAdapter?.updateCollection(backgroundImagesList)

                        // Exactly one of the empty text and the grid is made visible.
                        if (backgroundImagesList.isEmpty()) {
                            findViewById<TextView>(R.id.txtEmptyView).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.imageRecyclerView).visibility = View.GONE

                        } else {
                            findViewById<TextView>(R.id.txtEmptyView).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.imageRecyclerView).visibility = View.VISIBLE
                        }
                    } else {
                        SnackbarUtils.displaySnackbarWithAction(findViewById<RelativeLayout>(R.id.parentViewLiveBackground), getString(R.string.error_unable_to_fetch_background),
                                Snackbar.LENGTH_INDEFINITE, "Retry", object : SnackbarActionListener {
                            override fun onActionButtonClick() {
                                fetchLiveBackgrounds()
                            }
                        })
                    }
                } else {
                    // A failed task, such as one caused by a connection problem, gets its own
                    // message but the same Retry action.
                    SnackbarUtils.displaySnackbarWithAction(findViewById<RelativeLayout>(R.id.parentViewLiveBackground), getString(R.string.error_server_connection_issue),
                            Snackbar.LENGTH_INDEFINITE, "Retry", object : SnackbarActionListener {
                        override fun onActionButtonClick() {
                            fetchLiveBackgrounds()
                        }
                    })

                }
            }
        })
    }

    /**
     * The home arrow finishes the activity, returning to the screen that launched it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            //Back button
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
