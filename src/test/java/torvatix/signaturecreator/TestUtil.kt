package torvatix.signaturecreator

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.preference.Preference
import android.preference.PreferenceActivity
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.time.Duration
import java.util.concurrent.Executor

/** Runs the app's AsyncTasks inline, so that idling the main looper finishes them. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
        // FileProvider keeps each authority's roots for the process; every test has its own storage.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }
}

fun app(): Application = RuntimeEnvironment.getApplication()

fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun grantStorage() = shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

fun clickAlertButton(which: Int) {
    latestAlert().getButton(which).performClick()
    idle()
}

fun snackbarText(activity: Activity): String? {
    idle()
    return activity.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
}

fun clickSnackbarAction(activity: Activity) {
    activity.findViewById<View>(R.id.snackbar_action).performClick()
    idle()
}

/** The next activity started, past the system's permission prompts. */
fun nextStarted(activity: Activity): Intent? {
    var intent = shadowOf(activity).nextStartedActivity
    while (intent?.action == "android.content.pm.action.REQUEST_PERMISSIONS") intent = shadowOf(activity).nextStartedActivity
    return intent
}

/** Lets an implicit intent resolve, as when an app that handles it is installed. */
fun installHandler(intent: Intent) {
    shadowOf(app().packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = "handler"; name = "handler.Main" }
    })
}

fun alertMessage() = latestAlert().findViewById<TextView>(android.R.id.message)!!.text.toString()

fun clickAlertItem(dialog: AlertDialog, which: Int) {
    dialog.listView.performItemClick(dialog.listView.getChildAt(which), which, which.toLong())
    idle()
}

/** Taps the row of the preference with this key in the settings list. */
fun clickPreferenceRow(activity: PreferenceActivity, key: String) {
    val list = activity.listView
    val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? Preference)?.key == key }
    list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, list.adapter.getItemId(position))
    idle()
}
