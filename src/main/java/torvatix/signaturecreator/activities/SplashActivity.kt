/*
 * Splash screen that runs BaseActivity's permission check on start and, whatever the outcome,
 * shows a loading indicator, then after a one-second delay opens DashboardActivity and finishes.
 */
package torvatix.signaturecreator.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.wang.avi.AVLoadingIndicatorView

import torvatix.signaturecreator.R

class SplashActivity : BaseActivity() {
    private var handler: Handler? = null
    private lateinit var runnable: Runnable
    private val splashDelay: Long = 1000 //1 second

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onStart() {
        super.onStart()
        initPermission()
    }

    override fun onStop() {
        super.onStop()
        if (handler != null) {
            // Removing the pending runnable stops navigation while the splash is hidden. Because
            // onStart reruns the check, returning schedules it again.
            handler!!.removeCallbacks(runnable) //stop handler when activity not visible
        }
    }

    override fun permissionGranted() {
        navigateToHomeScreen()
    }

    override fun permissionDenied() {
        navigateToHomeScreen()
    }

    override fun permissionNeverAskAgain() {
        navigateToHomeScreen()
    }

    private fun navigateToHomeScreen() {
        findViewById<AVLoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<AVLoadingIndicatorView>(R.id.progressBar).animate()
        // Each call creates a new handler and runnable, replacing the references that onStop uses
        // for cancelling.
        handler = Handler()
        runnable = Runnable {
            findViewById<AVLoadingIndicatorView>(R.id.progressBar).clearAnimation()
            findViewById<AVLoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
            startActivity(Intent(this, DashboardActivity::class.java))
            finish()
        }
        handler!!.postDelayed(runnable, splashDelay)
    }
}
