package torvatix.signaturecreator.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore

@SuppressLint("Recycle")
fun getImageUri(context: Context, contentURI: String): Uri {
    var contentUri = Uri.parse(contentURI)

    var filePath = ""
    //check if the uri is a document uri
    if (DocumentsContract.isDocumentUri(context, contentUri)) {
        val wholeID = DocumentsContract.getDocumentId(contentUri)
        // Expects a document id of the form prefix:number. The part after the colon is used as the
        // MediaStore _ID; an id without one is no MediaStore row, so the original uri is returned.
        val id = wholeID.split(":".toRegex()).dropLastWhile{it.isEmpty()}.toTypedArray().getOrNull(1) ?: return contentUri
        val column = arrayOf(MediaStore.Images.Media.DATA)
        val sel = MediaStore.Images.Media._ID + "=?"
        val cursor = context.contentResolver
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, arrayOf(id), null)

        //in case there's no cursor, return the original uri
        if(cursor == null){
            return contentUri
        }

        val columnIndex = cursor.getColumnIndex(column[0])
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex)
        }
        cursor.close()


        if (filePath.isNotEmpty()) {
            filePath = filePath.replace(" ".toRegex(), "%20")
            contentUri = Uri.parse("file://$filePath")
        }
    }
    // Non-document URIs, and lookups that find no row, return the parsed input unchanged.
    return contentUri
}
