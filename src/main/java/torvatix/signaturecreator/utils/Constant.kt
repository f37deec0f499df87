/*
 * Holds shared constant values: storage folder names, an intent extra key, the permission request
 * code, and Firestore collection, document and array field names.
 */
package torvatix.signaturecreator.utils

class Constant {
    companion object {
        val SIGNATURE_DIRECTORY_SECURE = ".SignatureCreator"
        val SIGNATURE_DIRECTORY_OPEN = "TORVATIXSignatureCreator"
        val EXTERNAL_FONT_DIRECTORY = "ISignatureCreatorFonts"
        val INTENT_SINGLE_SIGNATURE_PATH = "single_signature_path"

        val PERMISSION_REQUEST_CODE = 5

        val FIRESTORE_COLLECTION_BACKGROUND = "Background"
        val FIRESTORE_DOCUMENT_BACKGROUND_KEY = "kSZd4BQSX3LlstAA501I"
        val FIRESTORE_ARRAY_IMAGES_KEY = "Images"
    }

}
