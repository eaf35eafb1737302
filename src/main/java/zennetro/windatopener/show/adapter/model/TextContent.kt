/*
 * List item wrapping a text message; equality compares only the text.
 */
package zennetro.windatopener.show.adapter.model

data class TextContent(val text: String) : ContentModel()
