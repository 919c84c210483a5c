/*
 * Declares NestedItem, a sealed class with an empty body.
 */
package look.utils

sealed class NestedItem {

}
