/*
 * Shows a list of one directory's entries or, when no path argument is given, a list of storage
 * roots. The path comes from the arguments set by newInstance and is read in onCreate.
 * onViewCreated then fills the adapter and attaches a click handler. Taps open a subdirectory
 * through MainActivity.openPath, go back through the activity, or start ExtractActivity for a
 * supported file. Storage roots come from environment variables, the app's external files
 * directories and a guessed USB mount.
 */
package zennetro.windatopener.fileview

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import zennetro.windatopener.ExtractActivity
import zennetro.windatopener.MainActivity
import zennetro.windatopener.R
import zennetro.windatopener.utils.SharedHelper

import java.io.File
import java.io.IOException
import java.util.regex.Pattern

class FileManagerFragment : Fragment() {

    /**
     * A null value selects the storage-root listing. Both the title and the list content depend on
     * it.
     */
    private var path: String? = null
    /**
     * Created once per fragment instance and reused if the view is recreated. It is detached from
     * the RecyclerView in onDestroyView.
     */
    private val adapter = FilesAdapter()

    private val DIR_SEPARATOR: Pattern = Pattern.compile("/")
    private val DEFAULT_FALLBACK_STORAGE_PATH = "/storage/sdcard0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView, because setActionBarTitle reads path there.
        path = arguments?.getString(ARGS_PATH)
        // Needed so onOptionsItemSelected receives the action bar up item.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setActionBarTitle()
        return inflater.inflate(R.layout.fragment_filemanager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.fileManagerRecycler).run {
            layoutManager = LinearLayoutManager(this@FileManagerFragment.context)
            adapter = this@FileManagerFragment.adapter
        }

        if (path != null) {
            // The showOnlyDat preference is passed to FileUtils to filter the listing.
            val mutableList = FileUtils.getListFromPath(path!!, SharedHelper(requireContext()).showOnlyDat).toMutableList()
            // A synthetic "..." row at index 0 points at the parent directory. It is marked
            // isBackRow so the click handler treats it as a back action and does not open the
            // parent as a new directory.
            mutableList.add(0, FileModel("...", File(path!!).parent!!, true, "", true))
            adapter.swapData(mutableList)
        } else {
            // Each storage root becomes a row titled by its last path segment, with no back row at
            // this level.
            val mutableList = getStorageDirectories().map { File(it) }.map {
                FileModel(it.name, it.path, it.isDirectory, it.extension)
            }.toMutableList()
            adapter.swapData(mutableList)
        }

        // Clicks split into three cases: a real directory, the back row, or a file.
        adapter.attachClickListener {
            if (it.isDirectory && !it.isBackRow) {
                openDirectory(it.path)
            } else if (it.isDirectory && it.isBackRow) {
                // The back row behaves like the system back key rather than opening the parent
                // path.
                activity?.onBackPressed()
            } else {
                // Files whose extension FileUtils does not support are ignored, so a tap on them
                // does nothing.
                if (FileUtils.isSupportedFormat(it.extension)) {
                    val intent = Intent(context, ExtractActivity::class.java)
                    // ExtractActivity receives the absolute file path under the extra key "patch".
                    intent.putExtra("patch", it.path)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so it is detached to avoid keeping the destroyed view.
        view?.findViewById<RecyclerView>(R.id.fileManagerRecycler)?.adapter = null
    }

    /**
     * The host must be MainActivity, because the hard cast throws ClassCastException for any other
     * activity.
     */
    private fun openDirectory(path: String) {
        (activity as MainActivity).openPath(path)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d("dat_", item.itemId.toString())
        // The up arrow is enabled only when path is set, and it is handled like back. The super
        // result is still returned.
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setActionBarTitle() {
        // A subdirectory shows its own name and an up arrow. The root listing shows the app name
        // and no arrow.
        if (path != null) {
            (activity as? AppCompatActivity)?.supportActionBar?.title = File(path!!).name
            (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            (activity as? AppCompatActivity)?.supportActionBar?.setDisplayShowHomeEnabled(true)
        } else {
            (activity as? AppCompatActivity)?.supportActionBar?.title = getString(R.string.app_name)
            (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
            (activity as? AppCompatActivity)?.supportActionBar?.setDisplayShowHomeEnabled(false)
        }
    }

    companion object {
        private const val ARGS_PATH = "ARGS_PATH"
        /**
         * Calling with no argument stores a null path and produces the storage-root listing.
         */
        fun newInstance(path: String? = null): FileManagerFragment {
            val fragment = FileManagerFragment()
            val args = Bundle()
            args.putString(ARGS_PATH, path)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Locks on the fragment instance. Roots are collected in order: environment paths, then
     * external files roots, then a USB drive, with duplicates skipped.
     */
    @Synchronized
    fun getStorageDirectories(): ArrayList<String> {
        // Final set of paths
        val rv = ArrayList<String>()
        // Primary physical SD-CARD (not emulated)
        val rawExternalStorage = System.getenv("EXTERNAL_STORAGE")
        // All Secondary SD-CARDs (all exclude primary) separated by ":"
        val rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE")
        // Primary emulated SD-CARD
        val rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET")
        // On devices with emulated storage, the user-specific folder is appended to
        // EMULATED_STORAGE_TARGET.
        if (!rawEmulatedStorageTarget.isNullOrBlank()) {
            // Device has emulated storage; external storage paths should have
            // userId burned into them.
            val rawUserId: String
            val path = Environment.getExternalStorageDirectory().absolutePath
            // Take the last folder of the external storage path. For example,
            // "/storage/emulated/0" splits to a last folder of "0".
            val folders = DIR_SEPARATOR.split(path)
            val lastFolder = folders[folders.size - 1]
            var isDigit = false
            try {
                lastFolder.toInt()
                isDigit = true
            } catch (ignored: NumberFormatException) {
            }
            // "0" parses as an integer, so rawUserId becomes "0". A target of "/storage/emulated"
            // then yields "/storage/emulated/0". A non-numeric last folder leaves the target
            // unchanged.
            rawUserId = if (isDigit) lastFolder else ""
            // /storage/emulated/0[1,2,...]
            if (rawUserId.isBlank()) {
                rv.add(rawEmulatedStorageTarget)
            } else {
                rv.add(rawEmulatedStorageTarget + File.separator + rawUserId)
            }
        } else {
            // Device has physical external storage; use plain paths.
            if (rawExternalStorage.isNullOrBlank()) {
                // EXTERNAL_STORAGE undefined; falling back to default.
                if (File(DEFAULT_FALLBACK_STORAGE_PATH).exists()) {
                    rv.add(DEFAULT_FALLBACK_STORAGE_PATH)
                } else {
                    rv.add(Environment.getExternalStorageDirectory().absolutePath)
                }
            } else {
                rv.add(rawExternalStorage)
            }
        }
        // Add all secondary storages
        if (!rawSecondaryStoragesStr.isNullOrBlank()) {
            // All Secondary SD-CARDs split into array
            rv.addAll(rawSecondaryStoragesStr.split(File.pathSeparator.toRegex()))
        }
        // On Android 6.0 and later, every path gathered above is discarded. The result then comes
        // only from the external files roots and the USB check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rv.clear()
        }

        // Add readable storage roots of the app's external files directories
        val extSdCardPaths = getExtSdCardPathsForActivity(requireContext())
        for (path in extSdCardPaths) {
            val file = File(path)
            // A root is added only if it is not already listed, is readable and is a directory.
            // This means the "/storage/sdcard1" fallback appears only if that directory actually
            // exists.
            if (!rv.contains(path) && file.canRead() && file.isDirectory) {
                rv.add(path)
            }
        }

        val usbDrive = getUsbDrive()
        // Compared by exact path string, so the same drive is never listed twice.
        if (usbDrive != null && !rv.contains(usbDrive.path)) {
            rv.add(usbDrive.path)
        }
        return rv
    }

    private fun getUsbDrive(): File? {
        // The first child of /storage whose lowercased name contains "usb" and that exists and is
        // executable wins. If listFiles returns null, the NullPointerException from !! is caught
        // and the fixed paths below are tried.
        val parent = File("/storage")
        try {
            for (f in parent.listFiles()!!) {
                if (f.exists() && f.name.lowercase().contains("usb") && f.canExecute()) {
                    return f
                }
            }
        } catch (ignored: Exception) {
        }
        // Fixed fallback locations are checked in order. The method returns null when none
        // qualifies.
        val usbstorage1 = File("/mnt/sdcard/usbStorage")
        if (usbstorage1.exists() && usbstorage1.canExecute()) {
            return usbstorage1
        }
        val usbstorage2 = File("/mnt/sdcard/usb_storage")
        return if (usbstorage2.exists() && usbstorage2.canExecute()) usbstorage2 else null
    }

    /**
     * Get the storage roots that hold the app's external files directories.
     *
     * @param context The context.
     * @return The storage root paths, or "/storage/sdcard1" if none was found.
     */
    fun getExtSdCardPathsForActivity(context: Context): Array<String> {
        val paths = ArrayList<String>()
        // The platform returns one entry per shared storage volume, and entries for unavailable
        // volumes can be null, so those are skipped.
        for (file in context.getExternalFilesDirs("external")) {
            if (file != null) {
                // "/storage/emulated/0/Android/data/pkg/files/external" is cut at "/Android/data",
                // leaving "/storage/emulated/0". Paths without that segment are dropped.
                val index = file.absolutePath.lastIndexOf("/Android/data")
                if (index >= 0) {
                    var path = file.absolutePath.substring(0, index)
                    try {
                        // Canonicalizing resolves links and dot segments, so the string comparison
                        // against rv in getStorageDirectories sees consistent forms.
                        path = File(path).canonicalPath
                    } catch (e: IOException) {
                        // Keep non-canonical path.
                    }
                    // Either the canonical path or, if canonicalizing fails, the cut path.
                    paths.add(path)
                }
            }
        }
        // Ensures callers always get at least one candidate. The caller still checks that it
        // exists.
        if (paths.isEmpty()) paths.add("/storage/sdcard1")
        return paths.toTypedArray()
    }

}
