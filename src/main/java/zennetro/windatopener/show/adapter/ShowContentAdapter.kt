/*
 * Turns a list of ContentModel items into RecyclerView rows: TextContent gets the message header
 * layout, and everything else gets the file row layout. getItemViewType picks the layout from the
 * model's class, and onBindViewHolder casts the holder to match. Long presses on text and clicks
 * on files or folders are passed on to the optional callback, which the owner sets.
 */
package zennetro.windatopener.show.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import zennetro.windatopener.R
import zennetro.windatopener.databinding.FileViewBinding
import zennetro.windatopener.databinding.MessageHeaderBinding
import zennetro.windatopener.show.adapter.model.ContentModel
import zennetro.windatopener.show.adapter.model.FileContent
import zennetro.windatopener.show.adapter.model.TextContent
import zennetro.windatopener.show.callback.ContentTapCallback

import java.text.DateFormat
import java.util.Date

class ShowContentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Numeric view-type ids; onCreateViewHolder treats any id other than file as text.
     */
    private object ViewTypes {
        const val text = 1
        const val file = 2
    }

    /**
     * While this is null, taps and long presses do nothing.
     */
    var callback: ContentTapCallback? = null

    /**
     * Assigning a new list redraws every row, with no diffing.
     */
    var data: List<ContentModel> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewTypes.file -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.file_view, parent, false)
                FileContentHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.message_header, parent, false)
                TextContentHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because getItemViewType returns text only for TextContent, so each model
        // gets the holder type made for it.
        when (val model = data[position]) {
            is TextContent -> {
                (holder as TextContentHolder).bind(model)
            }
            is FileContent -> {
                (holder as FileContentHolder).bind(model)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is TextContent -> ViewTypes.text
            else -> ViewTypes.file
        }
    }

    private inner class TextContentHolder(v: View) : RecyclerView.ViewHolder(v) {

        private val binding: MessageHeaderBinding = MessageHeaderBinding.bind(v)

        fun bind(item: TextContent) {
            binding.messageText.text = item.text
            // Returning true consumes the long press so no click also fires.
            binding.messageText.setOnLongClickListener {
                callback?.copyRequest(item.text)
                return@setOnLongClickListener true
            }
        }

    }

    private inner class FileContentHolder(v: View) : RecyclerView.ViewHolder(v) {

        private val binding: FileViewBinding = FileViewBinding.bind(v)

        fun bind(item: FileContent) {
            if (item.file.isDirectory) {
                binding.fdIcon1.setImageResource(R.drawable.ic_folder_vector)
                // Shows the child count; listFiles returns null when listing fails, which leaves
                // the field blank.
                binding.TextView02.text = item.file.listFiles()?.size?.toString()
            } else {
                binding.fdIcon1.setImageResource(R.drawable.ic_file_vector)
                // This is a raw byte count, for example "2048 Bytes", with no unit scaling.
                binding.TextView02.text = "${item.file.length()} Bytes"
            }
            // Uses the default locale's date-time style; a missing file reports 0, which shows the
            // epoch.
            binding.TextViewDate.text = DateFormat.getDateTimeInstance().format(Date(item.file.lastModified()))
            binding.TextView01.text = item.file.name
            // isDirectory is checked again at click time, so the routing follows the file's
            // current state rather than its state at bind time.
            binding.root.setOnClickListener {
                if (item.file.isDirectory) {
                    callback?.onFolderTapped(item.file)
                } else {
                    callback?.onFileTapped(item.file)
                }

            }
        }

    }

}
