/*
 * Pairs five self-check permission types with the Android permission name strings held in
 * systemTitle, each using the platform's android.permission prefix.
 */
package look.permission

/**
 * Self-check permission types together with their Android system permission names.
 */
@Suppress("MagicNumber")
enum class PermissionSelfCheck(val systemTitle: String) {
    READ_PHONE_STATE(systemTitle = "android.permission.READ_PHONE_STATE"),
    WRITE_EXTERNAL_STORAGE(systemTitle = "android.permission.WRITE_EXTERNAL_STORAGE"),
    READ_EXTERNAL_STORAGE(systemTitle = "android.permission.READ_EXTERNAL_STORAGE"),
    ACCESS_COARSE_LOCATION(systemTitle = "android.permission.ACCESS_COARSE_LOCATION"),
    ACCESS_FINE_LOCATION(systemTitle = "android.permission.ACCESS_FINE_LOCATION")
}
