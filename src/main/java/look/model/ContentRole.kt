/*
 * Two roles that label content as belonging to a schedule or an action.
 */
package look.model

enum class ContentRole {
    Schedule,
    Action
}
