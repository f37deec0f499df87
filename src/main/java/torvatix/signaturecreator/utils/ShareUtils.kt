/*
 * Offers the file at a given path to other apps as a PNG through the system share chooser.
 */
package torvatix.signaturecreator.utils

import android.app.Activity
import android.content.Intent
import android.support.v4.content.FileProvider
import torvatix.signaturecreator.R
import java.io.File

fun shareFile(activity: Activity, filePath: String) {
    // getUriForFile throws IllegalArgumentException when the path lies outside the roots
    // configured for this provider authority.
    val uri = FileProvider.getUriForFile(activity, "com.torvatix.signaturecreator.provider", File(filePath))
    val sendIntent = Intent()
    sendIntent.action = Intent.ACTION_SEND
    sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
    sendIntent.type = "image/png"
    activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_via)))
}
