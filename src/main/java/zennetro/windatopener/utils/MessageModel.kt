/*
 * Serializable message holding a name, optional text and a folder path, which contentData turns
 * into list items.
 */
package zennetro.windatopener.utils

import zennetro.windatopener.show.adapter.model.ContentModel
import zennetro.windatopener.show.adapter.model.FileContent
import zennetro.windatopener.show.adapter.model.TextContent
import java.io.File
import java.io.Serializable

data class MessageModel(
    val name: String,
    var message: String?,
    var filesPath: String
) : Serializable {

    /**
     * Rebuilt on every read: the text item first if there is one, then one FileContent per folder
     * entry; a missing folder makes listFiles return null and adds nothing.
     */
    val contentData: List<ContentModel>
        get() {
            val list: MutableList<ContentModel> = mutableListOf()

            message?.also {
                list.add(TextContent(it))
            }

            try {
                val files = File(filesPath).listFiles()
                files?.also {
                    list.addAll(it.map { contentFile -> FileContent(contentFile) })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return list
        }

}
