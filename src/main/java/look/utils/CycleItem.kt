/*
 * Wraps one ContentData as a NestedItem subtype with value equality.
 */
package look.utils

import look.model.ContentData

data class CycleItem(val data: ContentData): NestedItem()
