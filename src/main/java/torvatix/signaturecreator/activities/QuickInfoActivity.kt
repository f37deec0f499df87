/*
 * Shows the app's version name on a screen whose up arrow simply closes it.
 */
package torvatix.signaturecreator.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView

import torvatix.signaturecreator.R

/**
 * App info opened from settings: the app's name, its version name and what it does.
 */
class QuickInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_info)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Flags 0 asks for no extra package details; the version name fills the argument of the
        // version string resource.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.txtVersion).text = getString(R.string.version, versionName)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up finishes this screen and does not navigate to a parent activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
