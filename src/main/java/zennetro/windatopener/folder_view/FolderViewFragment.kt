/*
 * Shows the contents of one folder, whose path comes from the fragment arguments, in a
 * ShowContentAdapter list. The action bar title is set to the folder name. Tapping a folder asks
 * MainActivity to open it. Tapping a file opens a menu to view it as text, open it in another app
 * or share it. The view binding lives only between onCreateView and onDestroyView.
 */
package zennetro.windatopener.folder_view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import zennetro.windatopener.MainActivity
import zennetro.windatopener.R
import zennetro.windatopener.databinding.ShowContentViewBinding
import zennetro.windatopener.show.adapter.ShowContentAdapter
import zennetro.windatopener.show.adapter.model.FileContent
import zennetro.windatopener.show.callback.ContentTapCallback
import zennetro.windatopener.utils.FileOpenHelper
import java.io.File

class FolderViewFragment : Fragment() {
    
    private var binding: ShowContentViewBinding? = null
    /**
     * requireArguments() throws if the fragment was made without arguments, so instances should
     * come from getInstance.
     */
    private val folderPath: String by lazy {
        requireArguments().getString(ARG_FOLDER_PATH, "")
    }
    private val adapter = ShowContentAdapter()
    private val fileOpenHelper: FileOpenHelper by lazy { FileOpenHelper(requireContext()) }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ShowContentViewBinding.inflate(inflater)
        return binding?.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(activity as? AppCompatActivity) {
            // Only the last path segment is shown, so "/storage/emulated/0/Docs" becomes "Docs".
            this?.supportActionBar?.title = folderPath.substringAfterLast("/")
        }
        with(binding) {

            try {
                // If the folder cannot be listed, listFiles() gives null and the adapter keeps its
                // earlier data.
                File(folderPath).listFiles()?.let {
                    adapter.data = it.map { f -> FileContent(f) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            adapter.callback = object : ContentTapCallback {
                override fun onFileTapped(file: File) {
                    AlertDialog.Builder(requireContext()).apply {
                        val arr: MutableList<String> = resources.getStringArray(R.array.open_variants).toMutableList()
                        // "Open as text" is offered only for files smaller than 10 MB
                        if (file.length() < 10_000_000L) arr.add(0, getString(R.string.open_as_text))
                        // The actions are chosen by list size. With the text entry added (three
                        // items), indices 0, 1 and 2 mean text, external app and share. Without it
                        // (two items), 0 and 1 mean external app and share. For example, a 20 MB
                        // file shows two items, and index 1 shares it.
                        setItems(arr.toTypedArray()) { _, i ->
                            when {
                                arr.size == 3 && i == 0 -> {
                                    (activity as? MainActivity)?.openFileAsText(file)
                                }
                                arr.size == 2 && i == 0 -> {
                                    fileOpenHelper.openFileInExternalApp(file)
                                }
                                arr.size == 3 && i == 1 -> {
                                    fileOpenHelper.openFileInExternalApp(file)
                                }
                                arr.size == 2 && i == 1 -> {
                                    fileOpenHelper.shareFile(file)
                                }
                                arr.size == 3 && i == 2 -> {
                                    fileOpenHelper.shareFile(file)
                                }
                            }
                        }
                    }.show()
                }

                override fun onFolderTapped(file: File) {
                    (activity as? MainActivity)?.openFolderView(file)
                }

                // Copy requests do nothing in this view.
                override fun copyRequest(text: String) {}
            }
            // binding is nullable here, so the adapter is attached only while a view exists.
            this?.recycler?.adapter = adapter
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment and its adapter outlive the view, so the adapter is detached and the binding
        // is dropped to avoid keeping the destroyed view.
        binding?.recycler?.adapter = null
        binding = null
    }
    
    companion object {
        private const val ARG_FOLDER_PATH = "ARG_FOLDER_PATH"

        /**
         * The path is stored in the arguments Bundle, so the fragment gets it back after being
         * recreated.
         */
        fun getInstance(folderPath: String): FolderViewFragment {
            return FolderViewFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_FOLDER_PATH, folderPath)
                }
            }
        }
    }
}
