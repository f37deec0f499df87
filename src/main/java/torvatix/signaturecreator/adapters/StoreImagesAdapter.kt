/*
 * Shows background images loaded through Picasso so the user can pick one. Rows come from the list
 * given to updateCollection. Binding starts a two-stage image load that hides the row's progress
 * bar when it finishes. Tapping a row saves its path under SP_BG_IMAGE_PATH_LIVE, returns
 * RESULT_OK and closes the activity.
 */
package torvatix.signaturecreator.adapters

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import torvatix.signaturecreator.R
import torvatix.signaturecreator.utils.PreferenceHelper
import kotlinx.android.synthetic.main.row_store_image.view.*

class StoreImagesAdapter(val activity: Activity, val imagesList: List<String>) : RecyclerView.Adapter<StoreImagesAdapter.ImageViewHolder>() {
    // Empty until updateCollection runs, so no rows appear before then.
    private var list: List<String> = ArrayList()

    fun updateCollection(signatures: List<String>) {
        list = signatures
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.bindItems(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_store_image, parent, false)
        return ImageViewHolder(v, activity)
    }

    class ImageViewHolder(itemView: View, val activity: Activity) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(imagePath: String) {
            // Loading is asynchronous, so the click handler is set right away and the spinner
            // stays visible until a callback hides it.
            loadImageFromFireStore(imagePath)
            itemView.setOnClickListener {
                // Saved before finishing because the result Intent carries no data; the caller
                // must read the choice from preferences.
                PreferenceHelper.setSPString(activity, PreferenceHelper.SP_BG_IMAGE_PATH_LIVE, imagePath)
                val intent = Intent()
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }

        // Tries the cached copy first and falls back to loading from the network.
        private fun loadImageFromFireStore(imagePath: String) {
            // OFFLINE limits this first try to Picasso's caches, so a cache miss goes to onError
            // instead of the network.
            Picasso.with(activity)
                    .load(imagePath)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(itemView.storeImageView, object : Callback {
                        override fun onSuccess() {
                            itemView.progressBar.visibility = View.GONE
                        }

                        override fun onError() {
                            // Second try with the default policy, which can fetch from the
                            // network.
                            Picasso.with(activity)
                                    .load(imagePath)
                                    .into(itemView.storeImageView, object : Callback {
                                        override fun onSuccess() {
                                            itemView.progressBar.visibility = View.GONE
                                        }

                                        // Both tries failed, so a placeholder is shown and the
                                        // spinner is hidden so the row doesn't stay in a loading
                                        // state.
                                        override fun onError() {
                                            itemView.storeImageView.setImageResource(R.drawable.ic_image)
                                            itemView.progressBar.visibility = View.GONE
                                        }
                                    })
                        }
                    })
        }
    }
}
