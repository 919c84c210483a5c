/*
 * Declares KeyEnum, a closed set of key names nested in an interface.
 */
package look.data.database

interface DBValues {
  enum class KeyEnum {
    AUTH_DATA,
    DEVICE_INFO,
    MODEL,
    LAYOUT_STATE,
    SOFTWARE_VERSION,
    APP_STATE,
    APP_INFO,
    LABEL_DATA,
  }
}
