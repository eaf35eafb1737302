/*
 * Checks that starting the app the way the launcher does puts MainFragment in mainContainer and
 * titles the action bar with app_name. It also checks that the list shows one row for the single
 * folder made under the extraction root.
 */
package zennetro.windatopener

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import zennetro.windatopener.main.MainFragment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppFilesTest() {

    @Test
    fun launcherStartsMainScreen() {
        // Made before launch so that the list finds it when the screen first reads the root.
        File(root, "winmail7").mkdirs()

        // Started as the launcher starts it: from the manifest's MAIN/LAUNCHER entry.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The launch intent names the activity class from the manifest, and asSubclass fails the
        // test if that class isn't a MainActivity.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(MainActivity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.mainContainer) is MainFragment)
        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)
        val list = activity.findViewById<RecyclerView>(R.id.mainRecycler)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("winmail7", list.getChildAt(0).findViewById<TextView>(R.id.mainItemTitle).text)
    }
}
