/*
 * Hands a local file to other apps through a system chooser, either to view it or to send it.
 * Viewing uses a FileProvider content URI on Android 7 and later and a plain file URI before that.
 * Sharing always uses the content URI. The authority is the package name plus ".fileprovider",
 * which has to match a provider the app declares. A Toast replaces the chooser when no app can
 * take the intent.
 */
package zennetro.windatopener.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

class FileOpenHelper(private val context: Context) {

    fun openFileInExternalApp(file: File) {
        val myMime = MimeTypeMap.getSingleton()

        val newIntent = Intent(Intent.ACTION_VIEW)
        val mimeType = myMime.getMimeTypeFromExtension(file.extension)
        // From Android 7, a file URI leaving the app throws FileUriExposedException, so a content
        // URI with granted permissions is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            newIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            val uri = FileProvider.getUriForFile(
                context, context.packageName + ".fileprovider", file
            )
            if (mimeType != null) {
                newIntent.setDataAndType(uri, mimeType)
            } else {
                // An extension MimeTypeMap does not recognise falls back to text/plain, so text
                // viewers are offered.
                newIntent.setDataAndType(uri, "text/plain")
            }
        } else {
            if (mimeType != null) {
                newIntent.setDataAndType(Uri.fromFile(file), mimeType)
            } else {
                newIntent.setDataAndType(Uri.fromFile(file), "text/plain")
            }
        }

        try {
            context.startActivity(Intent.createChooser(newIntent, null))
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(
                context, "None of the apps was able to open ($mimeType)", Toast.LENGTH_LONG
            ).show()
        }
    }

    fun shareFile(file: File) {
        val newIntent = Intent(Intent.ACTION_SEND)
        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        newIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        val uri = FileProvider.getUriForFile(
            context, context.packageName + ".fileprovider", file
        )
        // The wildcard type lets any receiving app appear in the chooser.
        newIntent.type = "*/*"
        newIntent.putExtra(Intent.EXTRA_STREAM, uri)
        try {
            context.startActivity(Intent.createChooser(newIntent, null))
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(
                context, "Sorry, something gone wrong", Toast.LENGTH_LONG
            ).show()
        }
    }
}
