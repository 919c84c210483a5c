/*
 * Lets a ContentData sit in a NestedItem structure.
 */
package look.utils

import look.model.ContentData

data class ScriptItem(val data: ContentData) : NestedItem()
