/*
 * Wraps the app's default SharedPreferences behind typed get and set calls and holds the key
 * strings that callers pass to them. Each method looks up the default preferences for the given
 * context again on every call, so there is no cached state here. Setters write through an editor
 * with apply(), which updates the in-memory values at once and saves to disk in the background, so
 * a read right after a set already sees the new value. clear wipes the whole file, after which
 * every getter returns its caller's default.
 */
package torvatix.signaturecreator.utils

import android.content.Context
import android.preference.PreferenceManager

object PreferenceHelper {

    val SP_SIGNATURE = "SP_SIGNATURE"
    val SP_TYPEFACE_POSITION = "SP_TYPEFACE_POSITION"
    val SP_SIZE = "SP_SIZE"
    val SP_BOLD = "SP_BOLD"
    val SP_ITALIC = "SP_ITALIC"
    val SP_UNDERLINE = "SP_UNDERLINE"
    /**
     * Unlike the entries around them, these two are Int values rather than key strings.
     */
    val DEFAULT_PEN_TEXT_SIZE_AUTO = 40
    val DEFAULT_PEN_TEXT_SIZE_MANUAL = 2
    val SP_INTRO_MANUAL_SIGNATURE = "SP_INTRO_MANUAL_SIGNATURE"
    val SP_INTRO_AUTO_SIGNATURE = "SP_INTRO_AUTO_SIGNATURE"
    val SP_AUTO_MODE_HELPER = "SP_AUTO_MODE_HELPER"
    val SP_INTRO_VIEW_SIGNATURE = "SP_INTRO_VIEW_SIGNATURE"
    val SP_INTRO_APP = "SP_INTRO_APP"
    val SP_APP_INFO = "SP_APP_INFO"
    val SP_RATING = "SP_RATING"
    val SP_EMAIL_US = "SP_EMAIL_US"
    val SP_SHARE = "SP_SHARE"
    val SP_PEN_TEXT_COLOR = "SP_PEN_TEXT_COLOR"
    val SP_PEN_TEXT_SIZE_AUTO = "SP_PEN_TEXT_SIZE_AUTO"
    val SP_PEN_TEXT_SIZE_MANUAL = "SP_PEN_TEXT_SIZE_MANUAL"
    val SP_PEN_TEXT_SIZE_MANUAL_ARRAY_POSITION = "SP_PEN_TEXT_SIZE_MANUAL_ARRAY_POSITION"
    val SP_BACKGROUND_TYPE = "SP_BACKGROUND_TYPE"
    val SP_BACKGROUND_TYPE_COLOR = "SP_BACKGROUND_TYPE_COLOR"
    val SP_BG_COLOR_1 = "SP_BG_COLOR_1"
    val SP_BG_COLOR_2 = "SP_BG_COLOR_2"
    val SP_BACKGROUND_TYPE_IMAGE = "SP_BACKGROUND_TYPE_IMAGE"
    val SP_BG_IMAGE_GALLERY = "SP_BG_IMAGE_GALLERY"
    val SP_BG_IMAGE_LIVE = "SP_BG_IMAGE_LIVE"
    val SP_BG_IMAGE_PATH_GALLERY = "SP_BG_IMAGE_PATH_GALLERY"
    val SP_BG_IMAGE_PATH_LIVE = "SP_BG_IMAGE_PATH_LIVE"
    val SP_BACKGROUND_COLOR_GRADIENT_TYPE = "SP_BACKGROUND_COLOR_GRADIENT_TYPE"

    /**
     * Returns defaultValue when the key has never been set; a key stored under another type makes
     * getInt throw ClassCastException.
     */
    fun getSPInt(context: Context, key: String, defaultValue: Int): Int {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getInt(key, defaultValue)
    }

    fun setSPInt(context: Context, key: String, value: Int) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putInt(key, value).apply()
    }

    fun getSPString(context: Context, key: String, defaultValue: String): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getString(key, defaultValue)
    }

    fun setSPString(context: Context, key: String, value: String) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putString(key, value).apply()
    }

    fun setSPBoolean(context: Context, key: String, value: Boolean) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putBoolean(key, value).apply()
    }

    /**
     * When defaultValue is omitted, an unset flag reads as false.
     */
    fun getSPBoolean(context: Context, key: String, defaultValue: Boolean = false): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getBoolean(key, defaultValue)
    }

    /**
     * Removes every key in the default preferences file, including any not named in this object.
     */
    fun clear(context: Context) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.clear().apply()
    }
}
