/*
 * Groups downloaded content, graphics and fonts in mutable maps keyed by string, all starting
 * empty.
 */
package look.data.memorycache

import look.model.ContentData
import look.model.Font
import look.model.Graphics

data class Downloadable(
        val content: MutableMap<String, ContentData> = mutableMapOf(),
        val graphic: MutableMap<String, Graphics> = mutableMapOf(),
        val fonts: MutableMap<String, Font> = mutableMapOf()
)
