/*
 * Covers three ways into extraction: browsing storage from the menu, ReceiveDatActivity receiving
 * a file: uri, and ExtractActivity opened either with a path or through launch with a
 * MessageModel. Most checks read the started intent's component and its "patch" extra, or the rows
 * of listViewExtracted, whose first row is the message header. titles lays out the RecyclerView by
 * hand before reading row names, and rows reads the ListView's adapter items.
 */
package zennetro.windatopener

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.Window
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowToast
import zennetro.windatopener.fileview.FileManagerFragment
import zennetro.windatopener.utils.Item
import zennetro.windatopener.utils.MessageModel
import java.io.File

/**
 * The storage browser, a file: uri from another app, and the extract screen.
 */
@RunWith(RobolectricTestRunner::class)
class StorageAndExtractTest : AppFilesTest() {

    /**
     * Gives winmail.dat's bytes under any name, kept outside the extraction root.
     */
    private fun winmail(name: String) = incoming(name, resource("winmail.dat"))

    private fun titles(list: RecyclerView): List<String> {
        // The listing is laid out by hand in a tall frame so that each row of the short listing
        // becomes a child.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.TextView01).text.toString() }
    }

    private fun selectMenuItem(activity: MainActivity, id: Int) {
        // onCreateOptionsMenu fills the RoboMenu, so findItem finds the item with its checked
        // state read from the saved setting.
        val menu = RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id))
        idle()
    }

    @Test
    fun storageBrowserListsFoldersThenFilesAndStartsExtractForDat() {
        val dir = File(context.filesDir, "browse").apply { mkdirs() }
        listOf("sub", "data").forEach { File(dir, it).mkdir() }
        // WINMAIL.DAT in capitals checks that the .dat filter ignores case.
        listOf("notes.txt", "a.dat", "WINMAIL.DAT").forEach { File(dir, it).writeText(it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        selectMenuItem(activity, R.id.action_open_storage)
        val top = activity.supportFragmentManager.findFragmentById(R.id.mainContainer)
        assertTrue(top is FileManagerFragment)
        assertTrue(titles(activity.findViewById(R.id.fileManagerRecycler)).isNotEmpty())

        activity.openPath(dir.path)
        // idle runs the transaction. The expected order below puts WINMAIL.DAT before a.dat, so
        // names compare case-sensitively and "..." comes first to go up.
        idle()
        // Folders first, then files, each sorted by name.
        assertEquals(listOf("...", "data", "sub", "WINMAIL.DAT", "a.dat", "notes.txt"), titles(activity.findViewById(R.id.fileManagerRecycler)))
        // Toggling the filter rebuilds the listing that is already on screen.
        selectMenuItem(activity, R.id.action_show_only)
        val list = activity.findViewById<RecyclerView>(R.id.fileManagerRecycler)
        // Only .dat files, in any case, and every folder stay.
        assertEquals(listOf("...", "data", "sub", "WINMAIL.DAT", "a.dat"), titles(list))

        // Row 3 is WINMAIL.DAT, after "...", data and sub. A .dat tap starts ExtractActivity with
        // the file's path instead of opening another screen.
        list.getChildAt(3).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ExtractActivity::class.java.name, started.component!!.className)
        assertEquals(File(dir, "WINMAIL.DAT").path, started.getStringExtra("patch"))

        // Row 0, "...", goes back to the very FileManagerFragment instance shown before.
        list.getChildAt(0).performClick()
        idle()
        assertEquals(top, activity.supportFragmentManager.findFragmentById(R.id.mainContainer))
    }

    private fun receive(uri: Uri?) =
        Robolectric.buildActivity(ReceiveDatActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).also {
            // The permission is granted before setup, so the activity goes on without asking.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }.setup().get()

    @Test
    fun fileUriOfDatStartsExtractWithItsPath() {
        val file = winmail("mail.winmail.dat")

        // A file: uri's path is passed on as it is.
        val started = shadowOf(receive(Uri.fromFile(file))).nextStartedActivity

        assertEquals(ExtractActivity::class.java.name, started.component!!.className)
        assertEquals(file.path, started.getStringExtra("patch"))
    }

    @Test
    fun receiveRefusesMissingDataDeniedPermissionAndOtherExtensions() {
        // Denied for good: the system answers at once, so asking again would never end.
        val denied = Robolectric.buildActivity(ReceiveDatActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(winmail("a.dat")))).setup().get()
        // This is the request made because the permission was missing.
        val request = shadowOf(denied).lastRequestedPermission
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(denied.isFinishing)
        // Asked once, and not again.
        assertNotNull(shadowOf(denied).nextStartedActivity)
        assertNull(shadowOf(denied).nextStartedActivity)

        // With no uri, the activity ends with a toast about the path.
        val noData = receive(null)
        assertTrue(noData.isFinishing)
        assertEquals(context.getString(R.string.error_obtain_file_path), ShadowToast.getTextOfLatestToast())

        // A .txt file ends the activity with a different toast and starts nothing.
        val other = receive(Uri.fromFile(incoming("notes.txt", "x".toByteArray())))
        assertTrue(other.isFinishing)
        assertNull(shadowOf(other).nextStartedActivity)
        assertEquals(context.getString(R.string.error_obtain), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Includes the header's entry at index 0, which the tests drop.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it) }

    @Test
    fun extractScreenShowsTextThenFilesAndFollowsTaps() {
        val file = winmail("winmail.dat")
        File(root, "winmail/inner").mkdirs()
        File(root, "winmail/inner/a.txt").writeText("a")
        val activity = Robolectric.buildActivity(ExtractActivity::class.java,
            Intent(context, ExtractActivity::class.java).putExtra("patch", file.path)).setup().get()
        val list = activity.findViewById<ListView>(R.id.listViewExtracted)
        // The adapter is set only after extraction, which runs off the main thread, has finished.
        waitUntil { list.adapter != null }

        assertTrue(File(root, "winmail/notes.txt").exists())
        // One header row, the message text, sits above the file rows.
        assertEquals(1, list.headerViewsCount)
        assertTrue(list.adapter.getView(0, null, list).findViewById<TextView>(R.id.messageText).text.contains("Hello from the test message"))
        // The folder made before extraction is listed together with what the mail held.
        assertEquals(listOf("inner", "message.rtf", "notes.txt", "page.html"), rows(list).drop(1).map { (it as Item).name })
        // A folder's data is its entry count, and inner holds one file.
        assertEquals("1 item", (rows(list)[1] as Item).data)

        // Position 2 is the first file once the header row is counted.
        shadowOf(list).performItemClick(2)
        // Tapping a file hands it to another app through a FileProvider uri.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(FileProvider.getUriForFile(context, "zennetro.windatopener.fileprovider", File(root, "winmail/message.rtf")), view.data)

        // Tapping the folder lists its contents in place, with ".." first to go up.
        shadowOf(list).performItemClick(1)
        assertEquals(listOf("..", "a.txt"), rows(list).drop(1).map { (it as Item).name })
        // Tapping ".." returns to the mail's folder.
        shadowOf(list).performItemClick(1)
        assertEquals("inner", (rows(list)[1] as Item).name)
    }

    @Test
    fun launchShowsMessageAndFilesOfModel() {
        val folder = File(root, "saved").apply { mkdirs() }
        File(folder, "b.txt").writeText("b")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // launch only builds and starts the intent, and the test starts ExtractActivity with that
        // intent itself.
        ExtractActivity.launch(main, MessageModel("saved", "Stored text", folder.path))
        val intent = shadowOf(main).nextStartedActivity

        val screen = Robolectric.buildActivity(ExtractActivity::class.java, intent).setup()
        val activity = screen.get()

        val list = activity.findViewById<ListView>(R.id.listViewExtracted)
        assertEquals("Stored text", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.messageText).text)
        // Position 1 is the first file, right after the header.
        assertEquals("b.txt", list.adapter.getView(1, null, list).findViewById<TextView>(R.id.TextView01).text)
        // The file opens in another app, which stops this screen; it stays for the user's return.
        shadowOf(list).performItemClick(1)
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        screen.pause().stop()
        assertFalse(activity.isFinishing)
    }
}
