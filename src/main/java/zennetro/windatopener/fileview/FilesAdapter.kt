/*
 * Shows FileModel rows in a RecyclerView and diffs each new list against the old one. Each row
 * shows a name, an icon and a detail line (the child count for folders, the size in megabytes for
 * files) plus a last-modified date. A back row shows only the up arrow and its title. Row taps are
 * sent to the single listener set by attachClickListener.
 */
package zennetro.windatopener.fileview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zennetro.windatopener.R
import java.io.File
import java.text.DateFormat
import java.util.Date

class FilesAdapter : ListAdapter<FileModel, FilesAdapter.FilesHolder>(FileModelDC()) {

    private val formatter = DateFormat.getDateTimeInstance()
    /**
     * Stays null until attachClickListener is called, so taps before then are ignored.
     */
    private var clickListener: ((FileModel) -> (Unit))? = null

    fun attachClickListener(clickListener: (FileModel) -> (Unit)) {
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilesHolder {
        val inflater = LayoutInflater.from(parent.context)
        return FilesHolder(inflater.inflate(R.layout.file_view, parent, false))
    }   

    override fun onBindViewHolder(holder: FilesHolder, position: Int) {
        holder.bind(getItem(position))
    }

    fun swapData(data: List<FileModel>) {
        // Copies the list before submitting, because ListAdapter skips diffing when it gets the
        // same list instance it already holds.
        submitList(data.toMutableList())
    }

    inner class FilesHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // A row being replaced has no position; a tap on it is dropped.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                clickListener?.invoke(getItem(adapterPosition))
            }
        }

        fun bind(item: FileModel) {
            with(itemView) {
                // Holders are reused, so the detail and date fields are cleared here; otherwise
                // they would keep the values of the row bound before.
                if (item.isBackRow) {
                    val textView: TextView = findViewById(R.id.TextView01)
                    textView.text = item.title
                    findViewById<ImageView>(R.id.fd_Icon1).setImageResource(R.drawable.ic_arrow_up_bold_circle)
                    findViewById<TextView>(R.id.TextView02).text = ""
                    findViewById<TextView>(R.id.TextViewDate).text = ""
                } else {
                    val f = File(item.path)
                    val textView: TextView = findViewById(R.id.TextView01)
                    textView.text = item.title
                    if (item.isDirectory) {
                        findViewById<ImageView>(R.id.fd_Icon1).setImageResource(R.drawable.ic_folder)
                        // listFiles() is null for unreadable directories
                        val filecount: Int = f.listFiles()?.size ?: 0
                        findViewById<TextView>(R.id.TextView02).text =
                            itemView.context.getString(R.string.items_tmp, filecount)
                    } else {
                        findViewById<ImageView>(R.id.fd_Icon1).setImageResource(R.drawable.ic_file)
                        // Size in megabytes
                        val file_size = String.format("%.2f", f.length() / 1048576.0)
                        findViewById<TextView>(R.id.TextView02).text =
                            itemView.context.getString(R.string.file_size_tml, file_size)
                    }

                    // lastModified() is 0 for a missing file, so such a row shows the epoch date.
                    findViewById<TextView>(R.id.TextViewDate).text = formatter.format(Date(f.lastModified()))
                }
            }
        }
    }

    private class FileModelDC : DiffUtil.ItemCallback<FileModel>() {
        override fun areItemsTheSame(oldItem: FileModel, newItem: FileModel): Boolean {
            // Rows are matched by title alone, so two entries with the same title are treated as
            // one item when the list is diffed.
            return oldItem.title == newItem.title
        }

        override fun areContentsTheSame(oldItem: FileModel, newItem: FileModel): Boolean {
            // Uses FileModel's equality; when it reports a change, the row is rebound.
            return oldItem == newItem
        }
    }
}
