package zennetro.windatopener.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object UriUtils {

    /**
     * The path of a file: uri. A content: uri gives its provider's _data column when it has one,
     * else the uri's own path.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            try {
                context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                    val column = it.getColumnIndex(MediaStore.MediaColumns.DATA)
                    if (column >= 0 && it.moveToFirst() && !it.isNull(column)) return it.getString(column)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return uri.path
    }
}
