/*
 * Forwards the activity's lifecycle, content, menu and title calls to one AppCompatDelegate.
 * onCreate installs the delegate's view factory and creates it before super.onCreate runs. The
 * other overrides call super first and then pass the same event to the delegate, so both sides see
 * every step in the same order.
 */
package torvatix.signaturecreator.activities

import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceActivity
import android.support.annotation.LayoutRes
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.Toolbar
import android.view.MenuInflater

/**
 * A PreferenceActivity run through an AppCompatDelegate, so that it has AppCompat's window
 * (action_bar_root), setSupportActionBar and supportActionBar.
 */
abstract class AppCompatPreferenceActivity : PreferenceActivity() {

    /**
     * With a null callback, the delegate is built on first access, which normally happens at
     * installViewFactory in onCreate.
     */
    private val delegate: AppCompatDelegate by lazy { AppCompatDelegate.create(this, null) }

    val supportActionBar: ActionBar?
        get() = delegate.supportActionBar

    override fun onCreate(savedInstanceState: Bundle?) {
        // The factory has to be installed before super.onCreate so that views inflated from then
        // on get AppCompat's versions.
        delegate.installViewFactory()
        delegate.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        delegate.onPostCreate(savedInstanceState)
    }

    fun setSupportActionBar(toolbar: Toolbar?) {
        delegate.setSupportActionBar(toolbar)
    }

    override fun getMenuInflater(): MenuInflater = delegate.menuInflater

    /**
     * The layout goes through the delegate, so it is placed inside AppCompat's window under its
     * action bar and not into the plain PreferenceActivity content.
     */
    override fun setContentView(@LayoutRes layoutResID: Int) {
        delegate.setContentView(layoutResID)
    }

    override fun onPostResume() {
        super.onPostResume()
        delegate.onPostResume()
    }

    override fun onTitleChanged(title: CharSequence, color: Int) {
        super.onTitleChanged(title, color)
        delegate.setTitle(title)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        delegate.onConfigurationChanged(newConfig)
    }

    override fun onStop() {
        super.onStop()
        delegate.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate.onDestroy()
    }

    /**
     * Super is not called here, so the delegate alone handles menu invalidation.
     */
    override fun invalidateOptionsMenu() {
        delegate.invalidateOptionsMenu()
    }
}
