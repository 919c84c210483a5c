/*
 * Two orientation values whose lowercase constant names serve as their string form.
 */
package look.model

enum class Orientation {
    landscape,
    portrait,
}
