package look.utils

import look.model.ContentData

/**
 * Always passes null to NestedItem and holds one ContentData.
 */
data class ScriptItem(val data: ContentData) : NestedItem(null)
