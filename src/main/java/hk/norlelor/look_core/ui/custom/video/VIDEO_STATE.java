/*
 * Playback states of a helper; stream helpers never enter ST_PAUSE.
 */
package hk.norlelor.look_core.ui.custom.video;

public enum VIDEO_STATE {

  ST_PLAY,
  ST_STOP,
  ST_PAUSE
}
