/*
 * List item wrapping one File; its random id stays outside equality.
 */
package zennetro.windatopener.show.adapter.model

import java.io.File

data class FileContent(val file: File) : ContentModel()
