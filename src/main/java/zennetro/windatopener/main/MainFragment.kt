/*
 * Lists extracted files, lets the user pick a document through the system picker or receive one as
 * a launch argument, and opens a parsed message, showing an interstitial ad first when one is
 * loaded. A picked or passed Uri goes to FileExtractor, which reports back through consumeMessage;
 * that either reloads the list or shows an error dialog. The interstitial field is shared by
 * requestInterstitial and showInterstitial: an ad is loaded once the consent flow emits true, then
 * cleared and loaded again after each dismissal.
 */
package zennetro.windatopener.main

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton

import zennetro.windatopener.AppClass
import zennetro.windatopener.MainActivity
import zennetro.windatopener.R
import zennetro.windatopener.other.FileExtractor
import zennetro.windatopener.utils.MessageModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MainFragment : Fragment(R.layout.fragment_main_view) {

    companion object {
        /**
         * A null uri is stored as well, and then onViewCreated finds nothing to extract.
         */
        fun getInstance(uri: Uri? = null) = MainFragment().apply {
            arguments = Bundle().apply { putParcelable(argPath, uri) }
        }

        private const val argPath = "preFilePath"
    }

    /**
     * Lazy because requireContext only works once the fragment is attached, not while its fields
     * are initialised.
     */
    private val fileExtractor by lazy { FileExtractor(requireContext()) }
    private val filesAdapter = MainAdapter()

    /**
     * Registered during field initialisation, before the fragment starts; a null uri means the
     * picker was cancelled and nothing is extracted.
     */
    private val openDocumentRequest = this.registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let {
            fileExtractor.copyAndExtractDocument(it, this.lifecycleScope, ::consumeMessage)
        }
    }
    /**
     * Holds at most one loaded ad; null means none is ready and showInterstitial runs its action
     * directly.
     */
    internal var interstitial: InterstitialAd? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            setTitle(R.string.app_name)
            setDisplayShowHomeEnabled(false)
            setDisplayHomeAsUpEnabled(false)
        }
        view.findViewById<RecyclerView>(R.id.mainRecycler).apply {
            adapter = filesAdapter
        }
        filesAdapter.refreshData(view.context)

        // Tied to the view lifecycle, so collection stops when the view is destroyed; repeated
        // true values are harmless because requestInterstitial returns while an ad is held.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            AppClass.consentHelper.isAdsInitFlow.collectLatest {
                if (it) {
                    requestInterstitial()
                }
            }
        }

        view.findViewById<FloatingActionButton>(R.id.mainOpenFAB).setOnClickListener {
            AppClass.isFilePickLaunched = true
            openDocumentRequest.launch(arrayOf("application/ms-tnef", "application/octet-stream"))
        }

        filesAdapter.setOnItemClicked { file ->
            try {
                // This first call only checks that the file parses; a null result is turned into
                // an exception so the toast is shown and no ad appears.
                FileExtractor.generateMessageFromFile(view.context, file) ?: throw Exception()
                showInterstitial {
                    (activity as? MainActivity)?.openContentScreen(FileExtractor.generateMessageFromFile(view.context, file))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(view.context, getString(R.string.error_parsing), Toast.LENGTH_SHORT).show()
            }
        }

        // Set only when getInstance received a Uri. Taken once, so that a view made again on Back
        // doesn't extract the file again.
        arguments?.getParcelable<Uri>(argPath)?.let{
            arguments?.remove(argPath)
            // The argument path uses copyAndExtractContent, while the picker path uses
            // copyAndExtractDocument.
            fileExtractor.copyAndExtractContent(it, this.lifecycleScope, ::consumeMessage)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so it is detached to avoid keeping the destroyed view.
        view?.findViewById<RecyclerView>(R.id.mainRecycler)?.adapter = null
    }

    internal fun requestInterstitial() {
        if (interstitial != null) return

        InterstitialAd.load(
                requireContext(),
                "ca-app-pub-0000000000000000/0000000000",
                AdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        super.onAdLoaded(interstitialAd)
                        // Only success is handled; on a failed load the field stays null and
                        // clicks open content without an ad.
                        interstitial = interstitialAd
                    }
                }
        )
    }

    internal fun showInterstitial(onClose: () -> Unit) {
        if (interstitial != null) {
            // The callback is replaced on every show, so onClose belongs to the latest click;
            // after dismissal the ad is dropped and the next one is requested.
            interstitial?.fullScreenContentCallback = object : FullScreenContentCallback() {

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    onClose()
                    interstitial = null
                    requestInterstitial()
                }
            }
            interstitial?.show(requireActivity())
        } else {
            onClose()
        }
    }


    internal fun consumeMessage(message: MessageModel?) {
        // The extractor may answer after the view is gone, and then the result is dropped; a
        // non-null message reloads the list so the new file appears, and null means parsing
        // failed.
        view?.let { v ->
            if (message != null) {
                filesAdapter.refreshData(v.context)
            } else {
                AlertDialog.Builder(requireContext()).apply {
                    setMessage("Failed to parse file. Are you sure it's Microsoft Outlook TNEF file (winmail.dat)?")
                    setPositiveButton(R.string.close, null)
                }.create().show()
            }
        }
    }

}
