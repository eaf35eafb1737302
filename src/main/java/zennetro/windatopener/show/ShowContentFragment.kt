/*
 * Shows the content of one message, passed in as a serialized MessageModel argument, as a list of
 * text and file rows in a RecyclerView. The fragment should be built through getInstance so that
 * ARG_MESSAGE is present when the message is first read. The view binding exists only between
 * onCreateView and onDestroyView, while the adapter lives as long as the fragment. Row taps come
 * back through ContentTapCallback and become an open/share dialog, a folder view in MainActivity,
 * or a clipboard copy.
 */
package zennetro.windatopener.show

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import zennetro.windatopener.MainActivity
import zennetro.windatopener.R
import zennetro.windatopener.databinding.ShowContentViewBinding
import zennetro.windatopener.show.adapter.ShowContentAdapter
import zennetro.windatopener.show.callback.ContentTapCallback
import zennetro.windatopener.utils.FileOpenHelper
import zennetro.windatopener.utils.MessageModel

import java.io.File

class ShowContentFragment : Fragment() {

    /**
     * Non-null only from onCreateView until onDestroyView; onViewCreated relies on this when it
     * unwraps it with !!.
     */
    private var binding: ShowContentViewBinding? = null
    
    /**
     * Read on first use; requireArguments throws if the fragment has no arguments, while a missing
     * key or another type yields null, which shows the fallback title and the error message.
     */
    private val message: MessageModel? by lazy {
        requireArguments().getSerializable(ARG_MESSAGE) as? MessageModel
    }
    private val fileOpenHelper by lazy { FileOpenHelper(requireContext()) }
    /**
     * Created once per fragment, so it survives view recreation and must be detached in
     * onDestroyView.
     */
    private val adapter = ShowContentAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ShowContentViewBinding.inflate(inflater)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed for onOptionsItemSelected to receive the home (up) item.
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            title = message?.name ?: "Unresolved Winmail file"
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }
        val binding = binding!!
        adapter.callback = object : ContentTapCallback {
            override fun onFileTapped(file: File) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
                val list = resources.getStringArray(R.array.open_variants).toMutableList()
                // Files under 10 MB get an extra "open as text" item at the top
                if (file.length() < 10 * 1000 * 1000) {
                    list.add(0, getString(R.string.open_as_text))
                }
                // The meaning of an index depends on the list size: size 3 means the text item
                // sits at index 0 and shifts the others down by one. For example, with a
                // 5,000,000-byte file, index 1 opens the file in an external app, while for a
                // 20,000,000-byte file index 1 shares it. Any other list length matches no branch,
                // so tapping does nothing.
                builder.setItems(list.toTypedArray()) { _, i ->
                    when {
                        list.size == 3 && i == 0 -> {
                            (activity as? MainActivity)?.openFileAsText(file)
                        }
                        list.size == 2 && i == 0 -> {
                            fileOpenHelper.openFileInExternalApp(file)
                        }
                        list.size == 3 && i == 1 -> {
                            fileOpenHelper.openFileInExternalApp(file)
                        }
                        list.size == 2 && i == 1 -> {
                            fileOpenHelper.shareFile(file)
                        }
                        list.size == 3 && i == 2 -> {
                            fileOpenHelper.shareFile(file)
                        }
                    }
                }
                builder.show()
            }

            override fun onFolderTapped(file: File) {
                (activity as? MainActivity)?.openFolderView(file)
            }

            override fun copyRequest(text: String) {
                try {
                    // The cast yields null when the fragment is detached, so the copy is skipped;
                    // requireContext then throws, and the catch swallows that.
                    val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    if (clipboard != null) {
                        // The clip label is left empty; only the text is copied.
                        val clip = ClipData.newPlainText("", text)
                        clipboard.setPrimaryClip(clip)
                    }
                    Toast.makeText(requireContext(), "Copied", Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Both a null content list and an empty one show the error message; only a non-empty list
        // reaches the adapter.
        message?.contentData?.run {
            if (isEmpty()) {
                binding.errorMessage.visibility = View.VISIBLE
            } else {
                adapter.data = this
            }
        } ?: run {
            binding.errorMessage.visibility = View.VISIBLE
        }
        binding.recycler.adapter = adapter
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow behaves like the system back action.
            activity?.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter, which outlives the view, and drops the view references, so the
        // destroyed view isn't kept alive while the fragment is retained.
        binding?.recycler?.adapter = null
        binding = null
    }

    companion object {

        private const val ARG_MESSAGE = "ARG_MESSAGE"

        /**
         * This is the only place ARG_MESSAGE is set, so fragments made any other way fail when
         * message is first read.
         */
        fun getInstance(message: MessageModel): ShowContentFragment {
            val args = Bundle().apply {
                putSerializable(ARG_MESSAGE, message)
            }
            val fragment = ShowContentFragment()
            fragment.arguments = args
            return fragment
        }

    }
}
