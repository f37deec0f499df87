/*
 * Runs runtime permission requests for one activity and reports each outcome through that
 * activity's PermissionResultCallback. checkPermission stores the permissions, dialog texts,
 * request code and finish flag, then shows an explanation dialog before asking the system for
 * anything not yet granted. The activity must forward its onRequestPermissionsResult here, and
 * that method reuses the stored fields and the still-needed list. Each new checkPermission call
 * overwrites that state, so results of an earlier request are judged against the newer one.
 */
package torvatix.signaturecreator.utils

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog

import torvatix.signaturecreator.R

class PermissionUtils(activity: Activity) {

    private var permissionResultCallback: PermissionResultCallback? = null
    private var permission_list: List<String> = ArrayList()
    private var listPermissionsNeeded: MutableList<String> = ArrayList()
    private var dialog_content = ""
    private var dialog_title = ""

    private var req_code = 0
    private var current_activity: Activity? = null
    private var isFinish = false

    init {
        current_activity = activity
        // The cast throws ClassCastException unless the activity implements
        // PermissionResultCallback.
        permissionResultCallback = activity as PermissionResultCallback
    }

    fun checkPermission(permissions: List<String>, dialog_title: String, dialog_content: String, request_code: Int, isFinish: Boolean) {
        this.permission_list = permissions
        this.dialog_title = dialog_title
        this.dialog_content = dialog_content
        this.req_code = request_code
        this.isFinish = isFinish

        // Below Android M, permissions are granted at install time, so success is reported at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkAndRequestPermissions(permissions, request_code)) {
                permissionResultCallback!!.PermissionGranted(request_code)
            }
        } else {
            permissionResultCallback!!.PermissionGranted(request_code)
        }
    }

    private fun checkAndRequestPermissions(permissions: List<String>, request_code: Int): Boolean {
        // An empty permission list skips all checks and returns true, so checkPermission reports
        // it as granted.
        if (permissions.isNotEmpty()) {
            listPermissionsNeeded = ArrayList()

            for (i in permissions.indices) {
                val hasPermission = ContextCompat.checkSelfPermission(current_activity!!, permissions[i])
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(permissions[i])
                }
            }
            // Passing the list through a HashSet drops duplicates, so a permission passed twice is
            // requested once. The order of the list may change.
            listPermissionsNeeded = ArrayList(HashSet(listPermissionsNeeded))

            if (!listPermissionsNeeded.isEmpty()) {
                showMessageOKCancel(dialog_title, dialog_content, current_activity,
                         DialogInterface.OnClickListener { dialog, which ->
                             when (which) {
                                DialogInterface.BUTTON_POSITIVE -> {
                                    ActivityCompat.requestPermissions(current_activity!!,
                                             listPermissionsNeeded.toTypedArray(),
                                            request_code)
                                 }
                                 DialogInterface.BUTTON_NEGATIVE -> // proceed with logic by disabling the related features or quit the app.
                                     if (this.isFinish) {
                                         current_activity!!.finish()
                                     } else {
                                         // Cancel without isFinish reports a full denial, even
                                         // when some of the requested permissions were already
                                         // granted.
                                         dialog.cancel()
                                         permissionResultCallback!!.PermissionDenied(req_code)
                                     }
                             }
                        })
                return false
            }
        }

        return true
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty grantResults array, which the system delivers when the request is interrupted,
        // produces no callback.
        if (grantResults.isNotEmpty()) {
            val perms = HashMap<String, Int>()
            // Initialize the map with the results
            for (i in permissions.indices) {
                perms[permissions[i]] = grantResults[i]
            }
            // Now check the map
            val pending_permissions = ArrayList<String>()
            var j = 0
            while (j < listPermissionsNeeded.size) {
                // A permission that is missing from the results counts as denied, the same as an
                // explicit denial.
                if (perms[listPermissionsNeeded[j]] == null || perms[listPermissionsNeeded[j]] != PackageManager.PERMISSION_GRANTED) {
                    // Permission Denied
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(current_activity!!,
                                    listPermissionsNeeded[j])) {
                        // A denied permission with no rationale to show is reported as never ask
                        // again. This ends handling at once, even if later permissions are only
                        // pending.
                        permissionResultCallback!!.NeverAskAgain(req_code)
                        return
                    } else {
                        pending_permissions.add(listPermissionsNeeded[j])
                    }
                }
                j++
            }
            // Pending permissions were denied but may still be asked again. With isFinish set the
            // dialog is shown again; otherwise PermissionDenied is sent.
            if (pending_permissions.size > 0) {
                if (this.isFinish) {
                    showMessageOKCancel(dialog_title, dialog_content, current_activity,
                             DialogInterface.OnClickListener { dialog, which ->
                                 when (which) {
                                     // This re-requests the whole needed list, not only the
                                     // pending permissions.
                                     DialogInterface.BUTTON_POSITIVE -> ActivityCompat.requestPermissions(current_activity!!,
                                            listPermissionsNeeded.toTypedArray()
                                            , req_code)
                                     DialogInterface.BUTTON_NEGATIVE -> {
                                        // The count is compared with the full original list. If 2
                                        // of 2 are pending the result is a denial, and if 1 of 2
                                        // is pending it is a partial grant.
                                        if (permission_list.size == pending_permissions.size) {
                                            permissionResultCallback!!.PermissionDenied(req_code)
                                        } else {
                                            permissionResultCallback!!.PartialPermissionGranted(req_code, pending_permissions)
                                        }
                                    }
                                }
                                 })
                } else if (!this.isFinish) {
                    permissionResultCallback!!.PermissionDenied(req_code)
                }
            } else {
                permissionResultCallback!!.PermissionGranted(req_code)
            }
        }
    }


    /**
     * Both buttons share one listener, which tells them apart by its which argument. Because the
     * dialog is not cancelable, back and outside taps do not close it.
     */
    fun showMessageOKCancel(title: String, message: String, activity: Activity?, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(activity!!)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok), okListener)
                .setNegativeButton(activity.getString(R.string.cancel), okListener)
                .create()
                .show()
    }
}
