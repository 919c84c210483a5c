/*
 * Holds a private log tag constant for this file.
 */
package look.utils.layout.content

private const val TAG = "ContentDataProvider"
