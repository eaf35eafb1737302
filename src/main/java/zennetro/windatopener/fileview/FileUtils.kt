/*
 * Turns one directory's children into FileModel entries, each with its name, path, directory flag
 * and extension. The result lists folders first and then files, each group ordered by title. Files
 * can be narrowed to the one supported extension.
 */
package zennetro.windatopener.fileview

import java.io.File

class FileUtils {
    companion object {
        const val DAT_EXT = "dat"

        /**
         * The comparison ignores case, so "DAT" or "Dat" files count as supported too.
         */
        fun isSupportedFormat(ext: String): Boolean {
        return ext.equals(DAT_EXT, ignoreCase = true)
    }

        fun getListFromPath(path: String, onlyDat: Boolean = false): List<FileModel> {
        val startDir = File(path)

        val output = mutableListOf<FileModel>()
        // listFiles() returns null for a path that is missing, not a directory or unreadable, so
        // the caller gets an empty list instead.
        startDir.listFiles()?.let { filesList ->
            for (file in filesList) {
                val model = FileModel(title = file.name, path = file.path, isDirectory = false, extension = "")
                if (file.isDirectory) {
                    model.isDirectory = true
                }
                model.extension = file.extension
                output.add(model)
            }
        } ?: return mutableListOf()

        val folders = output.filter { it.isDirectory }
        val files = if (onlyDat) {
            output.filter { !it.isDirectory && isSupportedFormat(it.extension) }
        } else {
            output.filter { !it.isDirectory }
        }

        // Folders first, then files, each sorted by title
        return mutableListOf<FileModel>().apply {
            // sortedBy compares titles case-sensitively, so "Zeta" sorts before "alpha".
            addAll(folders.sortedBy { it.title })
            addAll(files.sortedBy { it.title })
        }
    }
    }
}
