/*
 * Shows a local file in a WebView with JavaScript off and zoom on. The path comes in through the
 * arguments that getInstance builds and is read lazily once. It then sets both the toolbar title
 * and the file URL the WebView loads. The view binding lives from onCreateView to onDestroyView,
 * so the WebView setup in onViewCreated goes through it. The toolbar up arrow hands control back
 * to the activity's back handling.
 */
package zennetro.windatopener.text_open

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import zennetro.windatopener.R
import zennetro.windatopener.databinding.OpenAsTextFragmentBinding
import java.io.File

class OpenAsTextFragment : Fragment() {

    /**
     * Falls back to an empty path when the key is absent; requireArguments throws if the fragment
     * has no arguments at all.
     */
    private val filePath: String by lazy {
        requireArguments().getString(ARG_FILE_PATH, "")
    }

    private var binding: OpenAsTextFragmentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = OpenAsTextFragmentBinding.inflate(inflater).also { binding = it }.root

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Required for this fragment's onOptionsItemSelected to receive the home item.
        setHasOptionsMenu(true)

        //Toolbar
        (activity as? AppCompatActivity)?.supportActionBar?.let { actionBar ->
            actionBar.title = filePath.substringAfterLast("/")
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back)
        }

        binding?.webView?.also { webView ->
            // Webview
            val webSettings = webView.settings
            webSettings.saveFormData = false

            webSettings.javaScriptEnabled = false
            webSettings.javaScriptCanOpenWindowsAutomatically = false
            webSettings.setSupportZoom(true)
            webSettings.loadWithOverviewMode = true
            webSettings.useWideViewPort = true
            webSettings.builtInZoomControls = true
            webSettings.displayZoomControls = false
            // File access stays on so the file URL below can load, while the two cross-file flags
            // below keep that page from reaching other files or origins.
            webSettings.allowFileAccess = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                webSettings.isAlgorithmicDarkeningAllowed = true
            }

            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            webSettings.allowUniversalAccessFromFileURLs = false
            webSettings.allowFileAccessFromFileURLs = false

            // Uri.fromFile escapes characters such as "#", "?" and "%" that a URL would read as syntax.
            webView.loadUrl(Uri.fromFile(File(filePath)).toString())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        private const val ARG_FILE_PATH = "ARG_FILE_PATH"

        fun getInstance(file: File) = OpenAsTextFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_FILE_PATH, file.absolutePath)
            }
        }
    }
}
