/*
 * Callback contract with three hooks: copy text, file tap, folder tap.
 */
package zennetro.windatopener.show.callback

import java.io.File

interface ContentTapCallback {

    fun copyRequest(text: String)

    fun onFileTapped(file: File)

    fun onFolderTapped(file: File)
}
