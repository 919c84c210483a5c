/*
 * Ensures a user agent has a %s placeholder, prepending one.
 */
package look.utils

fun String.userAgent() = if (contains("%s")) this else "%s ${this}"
