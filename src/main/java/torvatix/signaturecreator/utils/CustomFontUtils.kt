/*
 * Resolves one fixed folder under the external storage root and loads fonts from it. The create,
 * check and load methods all resolve the same path, so loading returns fonts only when that folder
 * exists and holds .ttf or .otf files.
 */
package torvatix.signaturecreator.utils

import android.graphics.Typeface
import android.os.Environment

import java.io.File
import java.io.FileFilter

class CustomFontUtils {

    fun statusCreateExternalFontDirectory(): Boolean {
        val directory = getExternalFontDirectory()
        if (!directory.exists()) {
            // The mkdirs result is ignored, and the exists() check below reports whether the
            // folder is there afterwards, including when it already existed.
            directory.mkdirs()
        }
        return directory.exists()
    }

    fun isExternalFontDirectoryCreated(): Boolean {
        val directory = getExternalFontDirectory()
        return directory.exists()
    }

    private fun getExternalFontDirectory(): File {
        return File(Environment.getExternalStorageDirectory().toString()
                + File.separator
                + Constant.EXTERNAL_FONT_DIRECTORY)
    }

    fun loadExternalFonts(): List<Typeface> {
        val fontDir = getExternalFontDirectory()
        return if (fontDir.exists()) {
            val fontFiles = fontDir.listFiles(FileFilter { file ->
                val lowercasePath = file.path.toLowerCase()
                lowercasePath.endsWith(".ttf") || lowercasePath.endsWith(".otf")
            })
            // listFiles returns null when the folder can't be listed, which loads no font from it.
            fontFiles.orEmpty().map { Typeface.createFromFile(it.absolutePath) }.toMutableList()
        } else {
            mutableListOf()
        }
    }
}
