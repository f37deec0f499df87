/*
 * Runs the launcher path through StartApp.launchApp and checks that it opened exactly the splash
 * screen and then the dashboard, in that order.
 */
package torvatix.signaturecreator

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import torvatix.signaturecreator.activities.DashboardActivity
import torvatix.signaturecreator.activities.SplashActivity

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherReachesDashboardAfterSplash() {
        val opened = StartApp.launchApp().map { it.javaClass }
        assertEquals(listOf(SplashActivity::class.java, DashboardActivity::class.java), opened)
    }
}
