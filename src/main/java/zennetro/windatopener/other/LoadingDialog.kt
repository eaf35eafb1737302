package zennetro.windatopener.other

import android.content.Context
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

/**
 * A spinner that the user can't dismiss, shown while a file is copied and extracted.
 */
class LoadingDialog(context: Context) {

    private val dialog = AlertDialog.Builder(context)
        .setView(ProgressBar(context))
        .setCancelable(false)
        .create()

    fun show() = dialog.show()

    fun hide() = dialog.dismiss()
}
