package zennetro.windatopener.utils

/**
 * A row of ExtractActivity's list. image names the drawable of the row's icon.
 */
data class Item(
    val name: String,
    val data: String,
    val date: String,
    val path: String,
    val image: String,
) : Comparable<Item> {

    override fun compareTo(other: Item) = name.compareTo(other.name, ignoreCase = true)
}
