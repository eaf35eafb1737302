package zennetro.windatopener.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import zennetro.windatopener.R

/**
 * View binding of layout show_content_view, written by hand in the form Gradle would generate.
 */
class ShowContentViewBinding private constructor(val root: View) {

    val errorMessage: TextView = root.findViewById(R.id.errorMessage)
    val recycler: RecyclerView = root.findViewById(R.id.recycler)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ShowContentViewBinding(inflater.inflate(R.layout.show_content_view, null, false))
    }
}
