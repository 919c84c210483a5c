/*
 * Combines any values, nulls included, into one hash via Objects.hash.
 */
package look.utils

import java.util.Objects

class HashHelper {
    fun hash(vararg params: Any?): Int {
        return Objects.hash(*params)
    }
}
