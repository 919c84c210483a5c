/*
 * Enum listing four kinds an action can link to; constant names are lowercase as written.
 */
package look.model.raw

enum class ActionLinkedType {
    content,
    scene,
    widget,
    layer;
}
