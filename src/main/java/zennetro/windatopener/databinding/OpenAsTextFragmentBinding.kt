package zennetro.windatopener.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import zennetro.windatopener.R

/**
 * View binding of layout open_as_text_fragment, written by hand in the form Gradle would generate.
 */
class OpenAsTextFragmentBinding private constructor(val root: View) {

    val webView: WebView = root.findViewById(R.id.webView)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            OpenAsTextFragmentBinding(inflater.inflate(R.layout.open_as_text_fragment, null, false))
    }
}
