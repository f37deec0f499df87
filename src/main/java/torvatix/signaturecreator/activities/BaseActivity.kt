/*
 * Gives subclasses a flow for the storage-write permission. initPermission creates a
 * PermissionUtils bound to this activity and asks it to check WRITE_EXTERNAL_STORAGE. The system's
 * result is passed back to that helper, and the helper's callbacks are routed to three abstract
 * hooks that each subclass implements. initPermission must run before any permission result
 * arrives, because forwarding goes through the nullable helper and does nothing while it is unset.
 */
package torvatix.signaturecreator.activities

import android.Manifest
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import torvatix.signaturecreator.R
import torvatix.signaturecreator.utils.Constant
import torvatix.signaturecreator.utils.PermissionResultCallback
import torvatix.signaturecreator.utils.PermissionUtils

abstract class BaseActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback, PermissionResultCallback {

    /**
     * Null until initPermission runs, and onRequestPermissionsResult only reaches the helper once
     * this is set.
     */
    var permissionUtils: PermissionUtils? = null

    abstract fun permissionGranted()

    abstract fun permissionDenied()

    abstract fun permissionNeverAskAgain()

    /**
     * Initialize the permission utils
     */
    fun initPermission() {

        permissionUtils = PermissionUtils(this)

        val permissionArray = ArrayList<String>()
        permissionArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissionUtils?.checkPermission(permissionArray, getString(R.string.app_name), getString(R.string.storage_permission_info_message), Constant.PERMISSION_REQUEST_CODE, false)
    }

    override fun PermissionGranted(requestCode: Int) {
        permissionGranted()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissionUtils?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun PartialPermissionGranted(requestCode: Int, pendingPermission: List<String>) {

    }

    override fun PermissionDenied(requestCode: Int) {
        permissionDenied()
    }

    override fun NeverAskAgain(requestCode: Int) {
        permissionNeverAskAgain()
    }
}
