/*
 * Copies a picked document or content URI into app storage, unpacks it as a TNEF (winmail.dat)
 * message into a folder named after the copy, and reports a MessageModel, or null, through a
 * callback. Both public entry points launch on the main dispatcher and call copyAndExtractImpl,
 * which shows a loading dialog while copying and extraction run on Dispatchers.Default. Extraction
 * first tries the HMEF extractor, which writes the body and attachments, and then falls back to
 * the TNEF library, which writes attachments only. A non-empty folder for the same name is reused
 * without extracting again. When both extractors fail, the copy and its folder are deleted.
 */
package zennetro.windatopener.other

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.documentfile.provider.DocumentFile
import com.rtfparserkit.converter.text.StringTextConverter
import com.rtfparserkit.parser.RtfStreamSource
import zennetro.windatopener.R
import zennetro.windatopener.utils.MessageModel
import zennetro.windatopener.utils.log
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.freeutils.tnef.Message
import net.freeutils.tnef.TNEF
import net.freeutils.tnef.TNEFInputStream
import org.apache.poi.hmef.extractor.HMEFContentsExtractor

class FileExtractor(private val context: Context) {
    /**
     * The copies lie in the same root as the extraction folders.
     */
    private val tmpFolder: File = getExtractionRoot(context)

    /**
     * Returns early with a toast if the URI gives no DocumentFile or has an unsupported extension;
     * in those cases onExtractionResult is not called.
     */
    fun copyAndExtractDocument(uri: Uri, scope: CoroutineScope, onExtractionResult: (MessageModel?) -> Unit): Job =
        scope.launch(Dispatchers.Main) {
            val file = DocumentFile.fromSingleUri(context, uri)
            if (file == null) {
                Toast.makeText(context, context.getString(R.string.error_file_obtain), Toast.LENGTH_SHORT).show()
                return@launch
            }
            if (isSupportedFormat(file)) {
                copyAndExtractImpl(file.name, file.uri, onExtractionResult)
            } else {
                Toast.makeText(context, context.getString(R.string.not_supp_file_format), Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Skips the format check and passes no name, so the copy gets a generated winmailN.dat name.
     */
    fun copyAndExtractContent(uri: Uri, scope: CoroutineScope, onExtractionResult: (MessageModel?) -> Unit): Job =
        scope.launch(Dispatchers.Main) {
            copyAndExtractImpl(null, uri, onExtractionResult)
        }

    private suspend fun copyAndExtractImpl(customFileName: String?, uri: Uri, onExtractionResult: (MessageModel?) -> Unit) {
        val loadingDialog = LoadingDialog(context)
        loadingDialog.show()

        // Handles a failed copy: shows the storage error, closes the dialog and reports null, so
        // the caller is always answered.
        fun fail() {
            Toast.makeText(context, context.getString(R.string.error_storage), Toast.LENGTH_SHORT).show()
            log("error storage")
            loadingDialog.hide()
            onExtractionResult(null)
        }

        val winmailPath =
            withContext(Dispatchers.Default) {
                return@withContext try {
                    // If the resolver gives no stream, the result is null and fail() runs.
                    val inputStream = context.contentResolver.openInputStream(uri) ?: return@withContext null
                    // A document's name keeps only its last segment, so the copy stays in tmpFolder.
                    // Content URIs carry no name, so one is made from the lowest number that no
                    // extraction folder holds yet, e.g. winmail4.dat.
                    val outFile = File(tmpFolder, customFileName?.substringAfterLast("/")
                        ?: WINMAIL_FILENAME_PREFIX + (0..Int.MAX_VALUE).first { !File(tmpFolder, WINMAIL_FILENAME_PREFIX + it).exists() } + WINMAIL_FILENAME_EXT)
                    // Overwrites any earlier copy with the same name.
                    inputStream.use { input -> outFile.outputStream().use { output -> input.copyTo(output) } }
                    outFile.path
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@withContext null
                }
            } ?: return fail()

        // getFolderForExtraction also creates the folder, so exists() is already true here and
        // only a non-empty listing counts as a cached result. Results are keyed by name alone: a
        // later document with the same name is answered from this folder without reading the new
        // copy.
        val filesFolder = getFolderForExtraction(context, winmailPath)
        if (filesFolder.exists() && filesFolder.listFiles()?.isNotEmpty() == true) {
            log("filesFolder exists")
            loadingDialog.hide()
            // The folder is passed as the file. For "winmail4" there is no dot, so
            // generateMessageFromFile resolves it to the same folder.
            onExtractionResult(generateMessageFromFile(context, filesFolder))
            return
        }

        // HMEF runs first. Any exception from it moves on to the TNEF fallback, and a second
        // failure yields null.
        val extractedData = withContext(Dispatchers.Default) {
            try {
                log("extracting 1")
                extract(winmailPath)
            } catch (e: Exception) {
                e.printStackTrace()

                try {
                    log("extracting 2")
                    val fileData = extractOptional(winmailPath)
                    // The fallback always returns a null message, so this check in effect fails
                    // when the folder has no files; a missing folder also gives a null listing.
                    if (fileData.message == null && File(fileData.filesPath).listFiles().isNullOrEmpty()) {
                        throw Exception(EMPTY_DATA_EXCEPTION)
                    }

                    fileData
                } catch (e: Exception) {
                    e.printStackTrace()
                    try {
                        // Removes the copy and any partial output. Otherwise a folder left
                        // non-empty by a failed attempt would be treated as cached on the next
                        // run.
                        File(winmailPath).delete()
                        getFolderForExtraction(context, winmailPath).deleteRecursively()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    null
                }
            }
        }

        loadingDialog.hide()
        onExtractionResult(extractedData)
    }

    /**
     * The extension is the text after the last dot, or empty when there is none. The match is a
     * case-insensitive substring test, so "mail.DAT", "mail" and "mail.data" are all accepted.
     */
    private fun isSupportedFormat(document: DocumentFile): Boolean {
        document.name?.substringAfterLast(".", "")?.run {
            return contains(DAT_FILE_EXT, true)
                    || contains(TNEF_FILE_EXT, true)
                    || isBlank()
        }

        // A document without a name is treated like one without an extension
        return true
    }

    /**
     * Writes the body to message.rtf and the attachments into the extraction folder. If the body
     * file exists, it is converted from RTF to plain text for the model. filesPath is then set to
     * the folder.
     */
    fun extract(winmailPath: String): MessageModel {
        val extractor = HMEFContentsExtractor(File(winmailPath))
        val outputDirectory = getFolderForExtraction(context, winmailPath)

        val messageFile = File(outputDirectory, "message.rtf")

        // The folder normally exists already because getFolderForExtraction creates it; this check
        // only throws if creating it failed.
        if (!outputDirectory.exists() && !outputDirectory.mkdir()) {
            throw FileNotFoundException("Output directory ${outputDirectory.name} not found")
        }

        extractor.extractMessageBody(messageFile)
        extractor.extractAttachments(outputDirectory)

        val model = MessageModel(File(winmailPath).nameWithoutExtension, null, "")
        if (messageFile.exists()) {
            FileInputStream(messageFile).use { stream ->
                val converter = StringTextConverter()
                converter.convert(RtfStreamSource(stream))
                model.message = converter.text
            }
        }
        model.filesPath = outputDirectory.path

        return model
    }

    /**
     * Recovers attachments only, so the model's message stays null; the caller treats an empty
     * folder as failure.
     */
    fun extractOptional(winmailPath: String): MessageModel {
        val file = File(winmailPath)
        TNEFInputStream(file).use { inputStream ->
            Message(inputStream).use { message ->
                val outDir = getFolderForExtraction(context, winmailPath)
                if (!outDir.exists() && !outDir.mkdirs()) {
                    throw FileNotFoundException("Output directory ${outDir.name} not found")
                }
                TNEF.extractAttachments(message, outDir.path)
                return MessageModel(file.nameWithoutExtension, null, outDir.path)
            }
        }
    }

    companion object {
        const val WINMAIL_FILENAME_PREFIX = "winmail"
        const val WINMAIL_FILENAME_EXT = ".dat"
        const val EMPTY_DATA_EXCEPTION = "Data is empty"
        const val DAT_FILE_EXT = "dat"
        const val TNEF_FILE_EXT = "tnef"

        /**
         * Falls back to internal storage when external storage is unavailable.
         */
        fun getExtractionRoot(context: Context) = context.getExternalFilesDir(null) ?: context.filesDir

        /**
         * The folder name is the last path segment without its final extension, e.g.
         * "/x/winmail4.dat" becomes "winmail4". A missing folder is made with mkdir, which does
         * not create parents, and its result is ignored.
         */
        fun getFolderForExtraction(context: Context, path: String) =
            File(
                getExtractionRoot(context),
                path.substringAfterLast("/").substringBeforeLast("."),
            ).also {
                if (!it.exists()) {
                    it.mkdir()
                }
            }

        /**
         * Rebuilds a model from an existing folder. message.rtf, if present, is converted to text.
         * Any exception is printed and gives null.
         */
        fun generateMessageFromFile(context: Context, file: File) =
            try {
                val model = MessageModel(file.nameWithoutExtension, null, "")
                val filesFolder = getFolderForExtraction(context, file.path)
                val messageFile = File(filesFolder, "message.rtf")
                if (messageFile.exists()) {
                    FileInputStream(messageFile).use { stream ->
                        val converter = StringTextConverter()
                        converter.convert(RtfStreamSource(stream))
                        model.message = converter.text
                    }
                }
                model.filesPath = filesFolder.path
                model
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
    }
}
