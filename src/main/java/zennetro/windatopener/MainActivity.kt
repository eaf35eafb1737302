package zennetro.windatopener

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import zennetro.windatopener.fileview.FileManagerFragment
import zennetro.windatopener.folder_view.FolderViewFragment
import zennetro.windatopener.main.MainFragment
import zennetro.windatopener.show.ShowContentFragment
import zennetro.windatopener.text_open.OpenAsTextFragment
import zennetro.windatopener.utils.MessageModel
import zennetro.windatopener.utils.SharedHelper
import zennetro.windatopener.utils.applyA15Insets

import java.io.File

/**
 * Hosts every screen as a fragment in mainContainer; each screen after the first goes on the back
 * stack, so Back and the up arrows return to the one before.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        applyA15Insets()
        AppClass.consentHelper.requestConsentAndInitAds(this)

        if (savedInstanceState == null) {
            // A winmail file from another app comes as the data of ACTION_VIEW or the stream of
            // ACTION_SEND.
            val uri = when (intent.action) {
                Intent.ACTION_VIEW -> intent.data
                Intent.ACTION_SEND -> intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                else -> null
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.mainContainer, MainFragment.getInstance(uri))
                .commit()
        }
    }

    fun openContentScreen(message: MessageModel?) {
        message?.let { openScreen(ShowContentFragment.getInstance(it)) }
    }

    fun openFolderView(folder: File) = openScreen(FolderViewFragment.getInstance(folder.path))

    fun openFileAsText(file: File) = openScreen(OpenAsTextFragment.getInstance(file))

    /**
     * With no path the storage roots are listed.
     */
    fun openPath(path: String? = null) = openScreen(FileManagerFragment.newInstance(path))

    private fun openScreen(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainContainer, fragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        menu.findItem(R.id.action_show_only).isChecked = SharedHelper(this).showOnlyDat
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_open_storage -> openPath()
            R.id.action_show_only -> {
                item.isChecked = !item.isChecked
                SharedHelper(this).showOnlyDat = item.isChecked
                // A storage listing on screen is built again under the new setting.
                (supportFragmentManager.findFragmentById(R.id.mainContainer) as? FileManagerFragment)?.let {
                    supportFragmentManager.beginTransaction().detach(it).commitNow()
                    supportFragmentManager.beginTransaction().attach(it).commitNow()
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
