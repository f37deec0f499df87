package torvatix.signaturecreator

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.View
import com.wang.avi.AVLoadingIndicatorView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import torvatix.signaturecreator.activities.DashboardActivity
import torvatix.signaturecreator.activities.SplashActivity

class SplashTest : AppTest() {
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun okThenEachAnswerOpensDashboardAfterOneSecond() {
        // rationale true: a denial that may be asked again; false: never ask again
        for (answer in listOf("grant", "deny", "never")) {
            shadowOf(app().packageManager).setShouldShowRequestPermissionRationale(storage[0], answer == "deny")
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            assertEquals(app().getString(R.string.storage_permission_info_message),
                    alertMessage())
            clickAlertButton(DialogInterface.BUTTON_POSITIVE)
            val request = shadowOf(splash).lastRequestedPermission
            assertArrayEquals(storage, request.requestedPermissions)
            val result = if (answer == "grant") PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            splash.onRequestPermissionsResult(request.requestCode, storage, intArrayOf(result))
            assertEquals(View.VISIBLE, splash.findViewById<AVLoadingIndicatorView>(R.id.progressBar).visibility)
            idle(900)
            assertNull(nextStarted(splash))
            idle(100)
            assertEquals(DashboardActivity::class.java.name, nextStarted(splash)!!.component!!.className)
        }
    }

    @Test
    fun cancelOpensDashboard() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE)
        assertNull(shadowOf(splash).lastRequestedPermission)
        idle(1000)
        assertEquals(DashboardActivity::class.java.name, nextStarted(splash)!!.component!!.className)
    }

    @Test
    fun splashStoppedBeforeOneSecondOpensNothing() {
        grantStorage()
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle(500)
        controller.pause().stop()
        idle(2000)
        assertNull(nextStarted(controller.get()))
    }
}
