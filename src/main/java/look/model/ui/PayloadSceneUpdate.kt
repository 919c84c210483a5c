/*
 * Wraps a UISceneData, but its type is ShowContent, not a scene-named value.
 */
package look.model.ui

data class PayloadSceneUpdate(val scene: UISceneData) :
  LookCallbackPayload(EnumCallbackType.ShowContent)
