/*
 * Kinds of downloadable items, each with a lowercase title string.
 */
package look.utils.items

enum class ItemType(val title: String) {
    TypeContent("content"),
    TypeGraphic("graphic"),
    TypeFont("font"),
    TypeSoftware("software"),
    TypeLabel("label")
}
