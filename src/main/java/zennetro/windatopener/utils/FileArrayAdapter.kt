/*
 * Fills one row for each Item with its name, data and date texts, and with an icon found by the
 * drawable name held in image.
 */
package zennetro.windatopener.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import zennetro.windatopener.databinding.FileViewBinding

/**
 * Shows each Item on the given row layout, which holds the views of file_view.
 */
class FileArrayAdapter(context: Context, private val resource: Int, items: List<Item>) :
    ArrayAdapter<Item>(context, resource, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row still shows its old texts, so every field is set again on each call.
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val item = getItem(position)!!
        val binding = FileViewBinding.bind(view)
        binding.TextView01.text = item.name
        binding.TextView02.text = item.data
        binding.TextViewDate.text = item.date
        // getIdentifier returns 0 when this package has no drawable of that name, and
        // setImageResource(0) leaves the icon empty.
        binding.fdIcon1.setImageResource(context.resources.getIdentifier(item.image, "drawable", context.packageName))
        return view
    }
}
