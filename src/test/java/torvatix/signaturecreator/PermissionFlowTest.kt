/*
 * Drives the storage permission flow on the signature collection screen for each possible answer.
 * answer confirms the explanation dialog, replies to the last request with the given results and
 * idles, and emptyViewShown then tells whether the collection finished loading. A grant leads to
 * loading with no snackbar. A denial shows a snackbar whose action either asks again or opens the
 * app settings, depending on the rationale flag, and an empty result changes nothing.
 */
package torvatix.signaturecreator

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import torvatix.signaturecreator.activities.SignatureCollectionActivity

/** PermissionUtils' branches as BaseActivity hands them to a screen (the signature collection). */
class PermissionFlowTest : AppTest() {
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun answer(activity: SignatureCollectionActivity, result: IntArray) {
        clickAlertButton(DialogInterface.BUTTON_POSITIVE)
        // Replies with the request code the activity actually used, so the result matches its own
        // request.
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, storage, result)
        idle(1500)
    }

    private fun emptyViewShown(activity: SignatureCollectionActivity) =
            activity.findViewById<View>(R.id.txtEmptyView).visibility == View.VISIBLE

    @Test
    fun alreadyGrantedAsksNothingAndLoads() {
        grantStorage()
        val activity = Robolectric.buildActivity(SignatureCollectionActivity::class.java).setup().get()
        idle(1500)
        // With storage already granted, no request is made at all.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(true, emptyViewShown(activity))
    }

    @Test
    fun grantedAfterRequestLoads() {
        val activity = Robolectric.buildActivity(SignatureCollectionActivity::class.java).setup().get()
        answer(activity, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(true, emptyViewShown(activity))
        assertNull(snackbarText(activity))
    }

    @Test
    fun denialThatMayBeAskedAgainOffersToAskAgain() {
        shadowOf(app().packageManager).setShouldShowRequestPermissionRationale(storage[0], true)
        val activity = Robolectric.buildActivity(SignatureCollectionActivity::class.java).setup().get()
        answer(activity, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app().getString(R.string.storage_permission_collection_view), snackbarText(activity))
        val firstDialog = latestAlert()
        clickSnackbarAction(activity)
        // A different alert instance that is showing proves the permission is asked for again.
        assertNotSame(firstDialog, latestAlert())
        assertEquals(true, latestAlert().isShowing)
    }

    @Test
    fun neverAskAgainOpensAppSettings() {
        shadowOf(app().packageManager).setShouldShowRequestPermissionRationale(storage[0], false)
        val activity = Robolectric.buildActivity(SignatureCollectionActivity::class.java).setup().get()
        answer(activity, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app().getString(R.string.storage_permission_collection_view), snackbarText(activity))
        clickSnackbarAction(activity)
        val settings = nextStarted(activity)!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:torvatix.signaturecreator", settings.dataString)
    }

    @Test
    fun emptyResultIsIgnored() {
        val activity = Robolectric.buildActivity(SignatureCollectionActivity::class.java).setup().get()
        // An empty results array leaves the screen as it was, with no snackbar and no load.
        answer(activity, intArrayOf())
        assertNull(snackbarText(activity))
        assertEquals(false, emptyViewShown(activity))
    }
}
