/*
 * Loads the available typefaces through getFontsList on a background thread. onPostExecute then
 * passes the list to FontLoadListener on the main thread, with no progress bar or error path.
 */
package torvatix.signaturecreator.tasks

import android.content.Context
import android.graphics.Typeface
import android.os.AsyncTask

import torvatix.signaturecreator.utils.getFontsList

class GetAllFontsTask(private var context: Context, private var callback:  GetAllFontsTask.FontLoadListener) : AsyncTask<Void, Void, MutableList<Typeface>>() {

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: Void?): MutableList<Typeface>? {
        return getFontsList(context) as MutableList<Typeface>
    }

    override fun onPostExecute(result: MutableList<Typeface>) {
        super.onPostExecute(result)
        // Runs on the main thread, so the listener can update views directly.
        callback.onFontsLoad(result)
    }

    interface FontLoadListener {
        fun onFontsLoad(fontList: List<Typeface>)
    }
}
