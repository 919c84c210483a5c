/*
 * Predicate true for an id found in neither contentMap nor dependentContent of syncModel.
 */
package look.utils

internal class SyncUtilNestedHelperMissingIdFilter(val util: SyncUtil): (String) -> Boolean {
    override fun invoke(id: String): Boolean {
        return !util.syncModel.contentMap.containsKey(id) && !util.syncModel.dependentContent.containsKey(id)
    }
}
