/*
 * Kinds of failure a sync can report, one per synced area.
 */
package look.utils

enum class SyncError {
    ErrPluginInfo, ErrProfile, ErrSchedule, ErrTimeline, ErrCycleContent, ErrLayout, ErrLayoutLayers, ErrDependentContent
}
