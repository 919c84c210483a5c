/*
 * Download states, each paired with an HTTP-style numeric code.
 */
package look.utils.items

enum class ItemStatusCode(val code: Int) {
    StatusOK(200),
    StatusPartial(201),
    StatusNotFound(404),
    StatusFailed(500),
}
