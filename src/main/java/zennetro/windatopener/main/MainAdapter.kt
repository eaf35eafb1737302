/*
 * Shows each subfolder of the extraction root as one row titled with its name. The list changes
 * only when refreshData reads the folder again and redraws every row. A tap hands that row's
 * folder to the listener from setOnItemClicked, which is read at tap time, so the listener may be
 * set before or after binding.
 */
package zennetro.windatopener.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import zennetro.windatopener.R
import zennetro.windatopener.other.FileExtractor

import java.io.File

/**
 * Lists the folders that FileExtractor extracted mails into, one row each.
 */
class MainAdapter : RecyclerView.Adapter<MainAdapter.Holder>() {

    private var data: List<File> = listOf()
    private var onItemClicked: ((File) -> Unit)? = null

    fun setOnItemClicked(listener: (File) -> Unit) {
        onItemClicked = listener
    }

    /**
     * Reads the root that FileExtractor extracts into; the copied .dat files beside the folders
     * are left out.
     */
    fun refreshData(context: Context) {
        // A root that can't be listed gives null and so an empty list. Names sort
        // case-sensitively, so "Zeta" comes before "alpha".
        data = FileExtractor.getExtractionRoot(context).listFiles()?.filter { it.isDirectory }?.sortedBy { it.name } ?: listOf()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.fragment_main_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount() = data.size

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {

        fun bind(folder: File) {
            itemView.findViewById<TextView>(R.id.mainItemTitle).text = folder.name
            itemView.setOnClickListener { onItemClicked?.invoke(folder) }
        }
    }
}
