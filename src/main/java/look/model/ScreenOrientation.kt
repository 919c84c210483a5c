/*
 * Lists four serializable screen orientations.
 */
package look.model

import kotlinx.serialization.Serializable

/**
 * Constants are encoded by name, so renaming one changes the serialized data.
 */
@Serializable
enum class ScreenOrientation {
    Portrait,
    Landscape,
    ReversePortrait,
    ReverseLandscape
}
