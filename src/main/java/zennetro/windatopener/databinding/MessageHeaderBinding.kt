package zennetro.windatopener.databinding

import android.view.View
import android.widget.TextView
import zennetro.windatopener.R

/**
 * View binding of layout message_header, written by hand in the form Gradle would generate.
 */
class MessageHeaderBinding private constructor(val root: View) {

    val messageText: TextView = root.findViewById(R.id.messageText)

    companion object {
        fun bind(view: View) = MessageHeaderBinding(view)
    }
}
