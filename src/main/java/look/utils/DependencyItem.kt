/*
 * Wraps one ContentDependency as a NestedItem subtype with value equality.
 */
package look.utils

import look.model.raw.ContentDependency

data class DependencyItem(val data: ContentDependency) : NestedItem()
