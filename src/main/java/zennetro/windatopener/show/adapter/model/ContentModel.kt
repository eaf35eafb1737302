/*
 * Base list item; each instance draws a random Long id from UUID.
 */
package zennetro.windatopener.show.adapter.model

import java.util.UUID

abstract class ContentModel {
    val id: Long = UUID.randomUUID().leastSignificantBits
}
