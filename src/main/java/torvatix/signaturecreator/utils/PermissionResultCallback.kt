/*
 * Receives a permission request's outcome by request code: granted, partly granted, denied or
 * never ask again.
 */
package torvatix.signaturecreator.utils

interface PermissionResultCallback {
    fun PermissionGranted(requestCode: Int)
    fun PartialPermissionGranted(requestCode: Int, pendingPermission: List<String>)
    fun PermissionDenied(requestCode: Int)
    fun NeverAskAgain(requestCode: Int)
}
