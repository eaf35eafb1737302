/*
 * One list row: display name, path, directory flag, extension and back-row marker.
 */
package zennetro.windatopener.fileview

data class FileModel(
    var title: String,
    var path: String,
    var isDirectory: Boolean = false,
    var extension: String,
    var isBackRow: Boolean = false,
)
