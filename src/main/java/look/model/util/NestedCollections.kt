/*
 * Defines the lookups that the tree walkers rely on: child widgets and layers by parent id,
 * content by id, and a cycle's contents filtered by a predicate.
 */
package look.model.util

import look.model.BaseWidget
import look.model.ContentData
import look.model.Layer

interface NestedCollections: AssignedScript {
    fun getNestedWidgets(parentID: String?): List<BaseWidget>?
    fun getNestedLayers(parentID: String?): List<Layer>?
    fun getContent(contentId: String): ContentData?
    fun getCycleContent(cycleId: String?, predicate: (ContentData) -> Boolean  = {true}): List<ContentData>
}
