/*
 * The two kinds of restart, an enum without data.
 */
package look.model

enum class RestartType {
    Soft,
    Hard
}
