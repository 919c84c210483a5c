/*
 * A Script lookup by id, where the id and the result may be null.
 */
package look.model.util

import look.model.Script

interface AssignedScript {
    fun getAssignedScript(id: String?): Script?
}
