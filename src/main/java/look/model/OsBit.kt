/*
 * Word-size values whose titles hold only the digit strings "32" and "64".
 */
package look.model

enum class OsBit(val title: String) {
    Bit32("32"),
    Bit64("64");
}
