/*
 * Two page identifiers, CORE and LOOK, with no data attached to either.
 */
package look.model

enum class PageEnum {
    CORE,
    LOOK,
}
