/*
 * Stages carried by PayloadInitialization, declared in the order Started, CodeConfirmed, Done.
 */
package look.model.ui

enum class InitializationStatus {
  Started,
  CodeConfirmed,
  Done
}
