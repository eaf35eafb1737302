package zennetro.windatopener.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import zennetro.windatopener.R

/**
 * View binding of layout file_view, written by hand in the form Gradle would generate.
 */
class FileViewBinding private constructor(val root: View) {

    val fdIcon1: ImageView = root.findViewById(R.id.fd_Icon1)
    val TextView01: TextView = root.findViewById(R.id.TextView01)
    val TextView02: TextView = root.findViewById(R.id.TextView02)
    val TextViewDate: TextView = root.findViewById(R.id.TextViewDate)

    companion object {
        fun bind(view: View) = FileViewBinding(view)
    }
}
