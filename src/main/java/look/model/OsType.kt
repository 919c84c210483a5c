/*
 * Operating system kinds, each with a lowercase title; MacOS, for example, maps to "macos".
 */
package look.model

enum class OsType(val title: String) {
    Android("android"),
    Windows("windows"),
    Linux("linux"),
    MacOS("macos"),
}
