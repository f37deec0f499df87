package torvatix.signaturecreator

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start under Robolectric (mvn -q test -Pstart): the host's part only. It launches the
 * manifest's launcher activity with the storage permission granted, as after a user accepted the
 * system prompt, runs the main looper and prints each activity that opens.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        launchApp().forEach { println("Opened: " + it.javaClass.name) }
    }

    companion object {
        fun launchApp(): List<Activity> {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
            val opened = ArrayList<Activity>()
            var intent: Intent? = launcher.setClassName(app, info.name)
            while (intent != null && opened.size < 10) {
                val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
                opened.add(activity)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
                intent = shadowOf(activity).nextStartedActivity
            }
            return opened
        }
    }
}
