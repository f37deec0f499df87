/*
 * Shows one piece of signature text in a list, with one row per typeface, and marks the row whose
 * index equals selectedFontPosition as selected. updateSignature replaces the text and the
 * selection, then redraws all rows. A click only reports the row's typeface and position to the
 * listener and doesn't move the highlight itself.
 */
package torvatix.signaturecreator.adapters

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import torvatix.signaturecreator.R
import torvatix.signaturecreator.interfaces.OnSignatureSelection
import kotlinx.android.synthetic.main.row_create_signature.view.*

class SignatureAdapter(val fonts: List<Typeface>, var selectedFontPosition: Int, val signatureListener: OnSignatureSelection) : RecyclerView.Adapter<SignatureAdapter.UserViewHolder>() {
    // Empty until updateSignature runs, so rows first bind with blank text.
    private var signature = ""

    // Rebinds every row because the text changes in all of them, and the old and new selected rows
    // both need redrawing; for example, moving the selection from 0 to 3 changes two rows.
    fun updateSignature(sign: String, currentPos: Int) {
        signature = sign
        this.selectedFontPosition = currentPos
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        holder.bindItems(signature, selectedFontPosition == position, fonts[position])
    }

    override fun getItemCount(): Int {
        return fonts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_create_signature, parent, false)
        return UserViewHolder(v, signatureListener)
    }

    class UserViewHolder(itemView: View, val listener: OnSignatureSelection) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(signature: String, selectedPosition: Boolean, typeface: Typeface) {
            itemView.txtRowSignature.text = signature
            itemView.txtRowSignature.typeface = typeface
            itemView.txtRowSignature.isSelected = selectedPosition
            // adapterPosition is read when the click happens, not when the row is bound.
            itemView.setOnClickListener { listener.onSignatureSelected(typeface, adapterPosition) }
        }
    }
}
