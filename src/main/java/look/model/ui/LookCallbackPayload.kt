/*
 * Sealed root of callback payloads; subclasses fix type in the constructor, so a when over them
 * can be exhaustive.
 */
package look.model.ui

sealed class LookCallbackPayload(open val type: EnumCallbackType)
