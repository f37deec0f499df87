/*
 * Shows the privacy policy in a WebView, loading the address held in a string resource, under a
 * toolbar with Up navigation, and requests a banner ad each time the screen resumes.
 */
package torvatix.signaturecreator.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.webkit.WebView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import torvatix.signaturecreator.R

class PrivacyPolicyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val privacyPolicyUrl = getString(R.string.privacy_policy_url)
        findViewById<WebView>(R.id.privacyPolicyWebView).loadUrl(privacyPolicyUrl)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes the screen and reports the item as handled; every other item goes to the
        // superclass.
        return when(item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Loading here rather than in onCreate makes a new ad request every time the screen
        // returns to the foreground.
        loadAd()
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }
}
