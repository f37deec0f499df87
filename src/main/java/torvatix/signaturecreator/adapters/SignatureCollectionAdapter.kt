/*
 * Lists saved signature images as file paths, one per row. updateCollection swaps in a new path
 * list and rebinds every row. Each row decodes its image from disk when it binds. Tapping a row
 * opens SingleSignatureViewActivity with that path as an intent extra.
 */
package torvatix.signaturecreator.adapters

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import torvatix.signaturecreator.R
import torvatix.signaturecreator.activities.SingleSignatureViewActivity
import torvatix.signaturecreator.utils.Constant
import kotlinx.android.synthetic.main.row_collection.view.*

class SignatureCollectionAdapter(val activity: Activity) : RecyclerView.Adapter<SignatureCollectionAdapter.UserViewHolder>() {
    // Starts empty, so nothing shows until updateCollection is called.
    private var signaturesList: List<String> = ArrayList()

    // Stores the caller's list reference itself, so changes the caller makes later appear only
    // after another notify.
    fun updateCollection(signatures: List<String>) {
        this.signaturesList = signatures
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        holder.bindItems(signaturesList[position])
    }

    override fun getItemCount(): Int {
        return signaturesList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_collection, parent, false)
        return UserViewHolder(v, activity)
    }

    class UserViewHolder(itemView: View, val activity: Activity) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(signaturePath: String) {
            // Decodes the file on every bind; if the file can't be decoded the result is null and
            // the image view is cleared.
            val drawable = Drawable.createFromPath(signaturePath)
            itemView.imageViewPhotoAdapter.setImageDrawable(drawable)
            itemView.setOnClickListener {
                // The row's own path is captured in the listener, so each tap opens the image that
                // row shows.
                activity.startActivity(Intent(activity, SingleSignatureViewActivity::class.java).putExtra(Constant.INTENT_SINGLE_SIGNATURE_PATH, signaturePath))
            }
        }

    }
}
