/*
 * Architecture values, each paired with a lowercase title string such as "x86".
 */
package look.model

enum class OsArch(val title: String) {
    X86("x86"),
    ARM("arm");
}
