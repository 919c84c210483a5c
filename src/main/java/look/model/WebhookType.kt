/*
 * Two webhook kinds, each with a title equal to its name.
 */
package look.model

enum class WebhookType(val title: String) {
    start("start"),
    end("end")
}
