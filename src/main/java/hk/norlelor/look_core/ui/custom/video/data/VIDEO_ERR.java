/*
 * Error kinds a view reports; helpers pass them unchanged to listeners.
 */
package hk.norlelor.look_core.ui.custom.video.data;

public enum VIDEO_ERR {
  MEDIA_SERVER_DIED,
  UNKNOWN
}
