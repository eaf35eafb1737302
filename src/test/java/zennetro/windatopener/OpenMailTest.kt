/*
 * Drives MainActivity as a user would. A winmail.dat is picked through the open button or offered
 * by ACTION_VIEW, and the tests wait for extraction on other threads. They tap the listed folder
 * to reach ShowContentFragment, then follow its rows into dialogs, other screens or other apps.
 * pick and openPickedMail chain these steps, while contentRows lays out the content list so its
 * rows can be inspected. Checks that count folders in root, or find it empty, need each test's
 * root to start empty.
 */
package zennetro.windatopener

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import zennetro.windatopener.folder_view.FolderViewFragment
import zennetro.windatopener.main.MainFragment
import zennetro.windatopener.show.ShowContentFragment
import zennetro.windatopener.text_open.OpenAsTextFragment
import java.io.File

/**
 * Opening and reading mails, each from MainActivity, on winmail.dat files made by make_winmail.py.
 */
@RunWith(RobolectricTestRunner::class)
class OpenMailTest : AppFilesTest() {

    /** A file that another app offers through a content: uri. */
    private fun offered(name: String, bytes: ByteArray): Uri =
        FileProvider.getUriForFile(context, "zennetro.windatopener.fileprovider", incoming(name, bytes))

    private fun mainList(activity: Activity) = activity.findViewById<RecyclerView>(R.id.mainRecycler)

    /**
     * The fragment now in mainContainer tells which screen is showing.
     */
    private fun screen(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.mainContainer)

    /** Picks a file with the FAB's OpenDocument request. */
    private fun pick(uri: Uri): MainActivity {
        // setup() brings the activity to resumed, so the button's listener is in place before the
        // click.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.mainOpenFAB).performClick()
        // The same request intent is passed back to receiveResult, which lets Robolectric match
        // the result to this request.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        return activity
    }

    /** The picked mail is listed, and its row opens text then attachments. */
    private fun openPickedMail(): MainActivity {
        val activity = pick(offered("winmail.dat", resource("winmail.dat")))
        // Extraction runs off the main thread, so the test polls until the one folder is listed
        // instead of checking at once.
        waitUntil { mainList(activity).adapter!!.itemCount == 1 }
        // Tapping the only row opens the mail's contents, and idle runs that fragment transaction.
        mainList(activity).getChildAt(0).performClick()
        idle()
        return activity
    }

    private fun contentRows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        // Nothing draws the screen here, so the list is measured and laid out by hand to give it
        // child rows. The 1000 by 2000 frame sets how many rows fit.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * The ?. skips rows with no TextView01, such as the message header. first throws if no row has
     * that name.
     */
    private fun fileRow(activity: Activity, name: String) =
        contentRows(activity).first { it.findViewById<TextView>(R.id.TextView01)?.text == name }

    private fun chooseInFileDialog(activity: Activity, name: String, item: Int) {
        fileRow(activity, name).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // A file row's dialog offers three choices. These tests use 0 to open as text, 1 to view
        // in another app and 2 to share.
        assertEquals(3, dialog.listView.adapter.count)
        shadowOf(dialog.listView).performItemClick(item)
        idle()
    }

    @Test
    fun pickedMailIsExtractedAndShowsTextThenAttachments() {
        val activity = openPickedMail()

        // The attachments land in a folder named after the picked file without .dat, here winmail.
        assertTrue(File(root, "winmail").listFiles()!!.map { it.name }.containsAll(listOf("notes.txt", "page.html")))
        assertTrue(screen(activity) is ShowContentFragment)
        val rows = contentRows(activity)
        // Row 0 is the message text header. trim drops the whitespace around the body.
        assertEquals("Hello from the test message", rows[0].findViewById<TextView>(R.id.messageText).text.toString().trim())
        val notes = fileRow(activity, "notes.txt")
        assertEquals("15 Bytes", notes.findViewById<TextView>(R.id.TextView02).text)
        assertTrue(notes.findViewById<TextView>(R.id.TextViewDate).text.isNotEmpty())
        // errorMessage stays hidden while the mail has text or attachments.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.errorMessage).visibility)
    }

    /** A document provider that serves the file at its uri's path under the name "../outside.dat". */
    class ClimbingNameProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query answers with this one display name, whatever columns are asked for.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("../outside.dat")) }
        /**
         * The uri's path is a real file path, so the provider serves that file's bytes.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun pickedDocumentIsCopiedIntoTheAppFolderWhateverItsName() {
        // Registers the provider under the authority docs for this test only.
        Robolectric.buildContentProvider(ClimbingNameProvider::class.java).create("docs")
        // The uri's path is the incoming file's path, which openFile reads back.
        val activity = pick(Uri.parse("content://docs" + incoming("doc", resource("winmail.dat")).path))
        waitUntil { mainList(activity).adapter!!.itemCount == 1 }

        // The ../ in the offered name is not followed. The copy sits in root rather than its
        // parent, and its folder takes the name outside.
        assertTrue(File(root, "outside.dat").exists())
        assertFalse(File(root.parentFile, "outside.dat").exists())
        assertTrue(File(root, "outside/notes.txt").exists())
    }

    @Test
    fun longPressCopiesMessageText() {
        val activity = openPickedMail()

        // A long press on the message text copies it and shows a toast.
        contentRows(activity)[0].findViewById<TextView>(R.id.messageText).performLongClick()

        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Hello from the test message", clipboard.primaryClip!!.getItemAt(0).text.toString().trim())
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun attachmentOpensAsTextAndUpReturns() {
        val activity = openPickedMail()

        // Choice 0 opens the attachment as text inside the app.
        chooseInFileDialog(activity, "notes.txt", 0)

        assertTrue(screen(activity) is OpenAsTextFragment)
        val webView = activity.findViewById<WebView>(R.id.webView)
        // The WebView loads the extracted file straight from its file: path under root.
        assertEquals("file://" + File(root, "winmail/notes.txt").absolutePath, shadowOf(webView).lastLoadedUrl)
        // android.R.id.home is the up arrow. Each press pops one screen, so a second press reaches
        // MainFragment.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(android.R.id.home))
        idle()
        assertTrue(screen(activity) is ShowContentFragment)
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(android.R.id.home))
        idle()
        assertTrue(screen(activity) is MainFragment)
    }

    @Test
    fun attachmentOpensInAnotherAppOrIsShared() {
        val activity = openPickedMail()
        // The expected uri is built with the same fileprovider authority that the app's intents
        // must carry.
        val uri = FileProvider.getUriForFile(context, "zennetro.windatopener.fileprovider", File(root, "winmail/notes.txt"))

        chooseInFileDialog(activity, "notes.txt", 1)
        // The started intent is a chooser, so the real view intent sits in its EXTRA_INTENT.
        val view = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(uri, view.data)
        assertEquals("text/plain", view.type)

        chooseInFileDialog(activity, "notes.txt", 2)
        // The share choice also goes through a chooser and passes the file as EXTRA_STREAM.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(uri, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun folderAmongContentsOpensItsListing() {
        // Made before the mail is opened, so its folder holds a subfolder beside the attachments.
        File(root, "winmail/inner").mkdirs()
        File(root, "winmail/inner/a.txt").writeText("a")
        val activity = openPickedMail()

        fileRow(activity, "inner").performClick()
        idle()

        assertTrue(screen(activity) is FolderViewFragment)
        // The folder view lists only a.txt.
        assertEquals(listOf("a.txt"), contentRows(activity).map { it.findViewById<TextView>(R.id.TextView01).text.toString() })
    }

    @Test
    fun fileFromAnotherAppIsExtractedOnceIntoAFolderOfItsOwn() {
        // Earlier mails hold the names winmail0 to winmail999.
        repeat(1000) { File(root, "winmail$it/old.txt").apply { parentFile!!.mkdirs(); writeText("old") } }
        // The offered name has no extension, yet the file is still extracted, as the count of 1001
        // below shows.
        val intent = Intent(Intent.ACTION_VIEW, offered("attachment", resource("winmail.dat")))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

        // The 1000 old folders plus the new one.
        waitUntil { mainList(activity).adapter!!.itemCount == 1001 }
        // Opening a row and then going Back makes MainFragment build its view again.
        mainList(activity).getChildAt(0).performClick()
        idle()
        // Counts the dialogs shown so far, so that a loading dialog shown after Back would change
        // the number.
        val dialogs = ShadowDialog.getShownDialogs().size
        activity.onBackPressed()
        idle()

        // The list's view, made again on Back, starts no second copy and its loading dialog.
        assertTrue(screen(activity) is MainFragment)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertEquals(1001, root.listFiles()!!.count { it.isDirectory })
        // Only one folder holds notes.txt, so the offered file was extracted a single time and not
        // again when the view was rebuilt.
        assertEquals(1, root.listFiles()!!.count { File(it, "notes.txt").exists() })
    }

    @Test
    fun wrongExtensionIsRefused() {
        // A .txt name is refused with a toast.
        pick(offered("notes.txt", "hello".toByteArray()))
        idle()

        assertEquals(context.getString(R.string.not_supp_file_format), ShadowToast.getTextOfLatestToast())
        // Nothing is copied into root for a refused file.
        assertTrue(root.listFiles()!!.isEmpty())
    }

    @Test
    fun fileThatIsNoTnefGivesParseDialogAndLeavesNothing() {
        // The .dat name passes the extension check, so the bytes reach the parser.
        val activity = pick(offered("broken.dat", "not a tnef file".toByteArray()))

        // The loading dialog first, then the one that tells of the failure.
        waitUntil { ShadowDialog.getShownDialogs().size == 2 }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // startsWith is used because the message may go on after this opening.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Failed to parse file"))
        // Neither the copy nor a folder remains after the failure, so the list stays empty.
        assertTrue(root.listFiles()!!.isEmpty())
        assertEquals(0, mainList(activity).adapter!!.itemCount)
    }

    @Test
    fun mailWithNeitherTextNorAttachmentsShowsError() {
        // empty.dat is a mail with neither body nor attachments.
        val activity = pick(offered("empty.dat", resource("empty.dat")))
        waitUntil { mainList(activity).adapter!!.itemCount == 1 }
        mainList(activity).getChildAt(0).performClick()
        idle()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.errorMessage).visibility)
        // No rows at all are shown, not even a message header.
        assertFalse(contentRows(activity).any())
    }
}
