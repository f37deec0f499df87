/*
 * A single callback, called when a snackbar's action button is clicked.
 */
package torvatix.signaturecreator.interfaces

interface SnackbarActionListener {
    fun onActionButtonClick()
}
