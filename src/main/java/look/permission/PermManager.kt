/*
 * Reports which runtime and special-access permissions the app holds, and builds the settings
 * intents used to ask for the special ones. PermManager checks runtime grants in the companion's
 * getSelfCheckPermissions. It also builds one SpecialAccessPermission for each
 * PermissionSpecialAccess value, where each per-type function branches on manufacturer, TV
 * detection and SDK level to yield a (supported, enabled) pair. getPermissionsToRequest takes a
 * fresh snapshot and either empties its special-access part or passes the whole snapshot to
 * PermissionAllowanceChecker. getSpecialAccessIntentOrNull serves both the UI and the
 * notification-policy check, which tests whether its intent resolves.
 */
package look.permission

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.provider.Settings

import androidx.core.content.ContextCompat

import look.data.memorycache.CacheConfig
import look.model.APP_TYPE
import look.repository.RepositoryAuthData
import look.utils.isAndroidTV
import look.utils.kodein

import org.kodein.di.erased.instance

class PermManager : PermissionUIHandler {

    /**
     * Resolved through the kodein container by property delegation, so the lookup happens on first
     * access rather than at construction.
     */
    private val repositoryAuthData: RepositoryAuthData by kodein.instance<RepositoryAuthData>()

    /**
     * Nothing is cached: every call queries the package manager and system services again, so the
     * result reflects grants changed in settings since the last call.
     */
    override fun getCurrentPermissionState(context: Context): AppPermissions =
        AppPermissions(
            selfCheck = getSelfCheckPermissions(context),
            specialAccess = getSpecialAccessPermissions(context)
        )

    /**
     * The snapshot is taken before the initialization check, so both branches start from the same
     * state.
     */
    suspend fun getPermissionsToRequest(context: Context): AppPermissions {
        val currentState = getCurrentPermissionState(context)
        // для уже инициализированного приложения специальные разрешения не запрашиваются
        return if (repositoryAuthData.isInitialized()) {
            // copy keeps the same selfCheck map and swaps in an empty mutable map for special
            // access, so an initialized app is offered only runtime permissions.
            currentState.copy(specialAccess = mutableMapOf())
        } else {
            PermissionAllowanceChecker.getPermissionsToRequest(context, currentState)
        }
    }

    /**
     * Returns null when the SDK is below the level the requested settings screen needs.
     */
    override fun getSpecialAccessIntent(
        context: Context,
        type: PermissionSpecialAccess
    ): Intent? =
        getSpecialAccessIntentOrNull(context, type)

    fun onPause() {}

    /**
     * Runs the full branch logic for one type. For example, on an Amazon device at API 23 or
     * higher the pair is false/false, so this returns false.
     */
    override fun hasSettingsPermission(context: Context): Boolean =
        getSpecialAccessPermission(context, PermissionSpecialAccess.MANAGE_WRITE_SETTINGS).enabled

    /**
     * Reads only enabled, which some branches set to true even when supported is false, such as
     * Amazon devices or API levels below 23.
     */
    override fun hasNotificationPermission(context: Context): Boolean =
        getSpecialAccessPermission(context, PermissionSpecialAccess.NOTIFICATION_POLICY_ACCESS).enabled

    /**
     * On a TV below API 28 the overlay entry is false/false, so this returns false there even
     * though nothing can be requested.
     */
    override fun hasOverlayPermission(context: Context): Boolean =
        getSpecialAccessPermission(context, PermissionSpecialAccess.MANAGE_OVERLAY_PERMISSION).enabled

    /**
     * associateWith keeps the enum's declaration order in its LinkedHashMap, giving exactly one
     * entry per type. toMutableMap then copies it so callers can edit the map.
     */
    private fun getSpecialAccessPermissions(context: Context):
            MutableMap<PermissionSpecialAccess, SpecialAccessPermission> =
        PermissionSpecialAccess.values()
            .associateWith {
                getSpecialAccessPermission(context, it)
            }.toMutableMap()

    /**
     * The when is exhaustive over the enum, so a new PermissionSpecialAccess value will not
     * compile until it has a branch here. Two branches read from CacheConfig instead of the
     * context: the app type and the market flag.
     */
    private fun getSpecialAccessPermission(context: Context, type: PermissionSpecialAccess): SpecialAccessPermission =
        when (type) {
            PermissionSpecialAccess.MANAGE_WRITE_SETTINGS -> getManageWriteSettingsPermission(context)
            PermissionSpecialAccess.NOTIFICATION_POLICY_ACCESS -> getNotificationPoliceAccessPermission(context)
            PermissionSpecialAccess.MANAGE_OVERLAY_PERMISSION -> getManageOverlayPermission(context)
            PermissionSpecialAccess.MANAGE_APP_ALL_FILES_ACCESS -> getManageFSPermission(
                CacheConfig.data.appType
            )
            PermissionSpecialAccess.ENERGY_OPTIMIZATION -> getEnergyOptimizationPermission(context, CacheConfig.data.isMarket())
        }

    companion object {

        /**
         * Compared by exact, case-sensitive equality with Build.MANUFACTURER.
         */
        private const val AMAZON_DEVICE = "Amazon"

        /**
         * Runtime permissions are always marked supported. Enabled is true only when
         * checkSelfPermission on the entry's systemTitle returns PERMISSION_GRANTED.
         */
        fun getSelfCheckPermissions(context: Context):
                MutableMap<PermissionSelfCheck, SelfCheckPermission> {
            return getSelfCheckPermissionList()
                .associateWith {
                    SelfCheckPermission(
                        permission = it,
                        supported = true,
                        enabled = ContextCompat.checkSelfPermission(context, it.systemTitle) == PackageManager.PERMISSION_GRANTED
                    )
                }
                .toMutableMap()
        }

        /**
         * Up to API 32 (S_V2) every enum value is checked. From API 33 on, only the three listed
         * permissions are checked, so the map has fewer entries.
         */
        private fun getSelfCheckPermissionList(): Array<PermissionSelfCheck> {
            return when {
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 -> PermissionSelfCheck.values()
                else -> arrayOf(
                    PermissionSelfCheck.READ_PHONE_STATE,
                    PermissionSelfCheck.ACCESS_COARSE_LOCATION,
                    PermissionSelfCheck.ACCESS_FINE_LOCATION
                )
            }
        }

        fun getManageWriteSettingsPermission(context: Context): SpecialAccessPermission {
            // Branch order matters: the Amazon test comes before the TV test, so an Amazon TV
            // never reaches the TV branch. The pair is destructured as (supported, enabled).
            val (defined: Boolean, enabled: Boolean) = when {
                isAmazonDevice() -> {
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                            false to false
                        }
                        // ниже 6.0 всегда включено, но его нет в списке
                        else -> {
                            false to true
                        }
                    }
                }
                // The TV branch needs API 28 or higher before it reports the entry as supported.
                // Phones and tablets need only API 23.
                isAndroidTV(context) -> {
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                            true to Settings.System.canWrite(context)
                        }
                        // не появляется ниже
                        else -> {
                            false to false
                        }
                    }
                }
                // Требует прав администратора "android.permission.WRITE_SETTINGS"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    true to Settings.System.canWrite(context)
                }
                else -> {
                    // Below API 23 the entry is unsupported but counted as enabled.
                    false to true
                }
            }
            return SpecialAccessPermission(
                permission = PermissionSpecialAccess.MANAGE_WRITE_SETTINGS,
                supported = defined,
                enabled = enabled
            )
        }

        /**
         * Same (supported, enabled) scheme, but when access is not granted, supported also depends
         * on whether the settings screen exists. Amazon devices always get false/true.
         */
        fun getNotificationPoliceAccessPermission(context: Context): SpecialAccessPermission {
            val (defined: Boolean, enabled: Boolean) = when {
                isAmazonDevice() -> {
                    false to true
                }
                isAndroidTV(context) -> {
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                            // The cast assumes NOTIFICATION_SERVICE returns a NotificationManager,
                            // which Android guarantees.
                            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            if (nm.isNotificationPolicyAccessGranted) {
                                true to true
                            } else {
                                val specialAccessIntent = getSpecialAccessIntentOrNull(context, PermissionSpecialAccess.NOTIFICATION_POLICY_ACCESS)
                                // The resolve check uses the intent after the new-task flag has
                                // been added in getSpecialAccessIntentOrNull.
                                if (specialAccessIntent != null && specialAccessIntent.isResolved(context)) {
                                    // Not granted, but a settings screen resolves, so the entry is
                                    // supported and reported as not enabled. If nothing resolves,
                                    // the else branch reports it as unsupported and enabled.
                                    true to false
                                } else {
                                    false to true
                                }
                            }
                        }
                        // не появляется ниже
                        else -> {
                            false to false
                        }
                    }
                }
                // Требуются права администратора "android.permission.ACCESS_NOTIFICATION_POLICY"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    // Same check as the TV branch, applied to non-TV devices from API 23, for
                    // example a phone at API 30 with access not granted and a resolvable screen
                    // gives true/false.
                    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    if (nm.isNotificationPolicyAccessGranted) {
                        true to true
                    } else {
                        val specialAccessIntent = getSpecialAccessIntentOrNull(context, PermissionSpecialAccess.NOTIFICATION_POLICY_ACCESS)
                        if (specialAccessIntent != null && specialAccessIntent.isResolved(context)) {
                            true to false
                        } else {
                            false to true
                        }
                    }
                }
                else -> {
                    false to true
                }
            }
            return SpecialAccessPermission(
                permission = PermissionSpecialAccess.NOTIFICATION_POLICY_ACCESS,
                supported = defined,
                enabled = enabled
            )
        }

        /**
         * Follows the same branch layout as write settings, with Settings.canDrawOverlays as the
         * grant check.
         */
        fun getManageOverlayPermission(context: Context): SpecialAccessPermission{
            val (defined: Boolean, enabled: Boolean) = when {
                isAmazonDevice() -> {
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                            false to false
                        }
                        // ниже 6.0 всегда включено
                        else -> {
                            false to true
                        }
                    }
                }
                isAndroidTV(context) -> {
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                            true to Settings.canDrawOverlays(context)
                        }
                        // не появляется ниже
                        else -> {
                            false to false
                        }
                    }
                }
                // Требуются права администратора "android.permission.SYSTEM_ALERT_WINDOW"
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    true to Settings.canDrawOverlays(context)
                }
                else -> {
                    false to true
                }
            }
            return SpecialAccessPermission(
                permission = PermissionSpecialAccess.MANAGE_OVERLAY_PERMISSION,
                supported = defined,
                enabled = enabled
            )
        }

        /**
         * Only the TV branch can report this as supported, and only when market is true and the
         * SDK is at least 28. Every other path returns false/true.
         */
        fun getEnergyOptimizationPermission(context: Context, market: Boolean): SpecialAccessPermission {
            val (defined: Boolean, enabled: Boolean) = when {
                isAmazonDevice() -> {
                    false to true
                }
                isAndroidTV(context) -> {
                    when {
                        // Не поддерживается в приложениях не для маркета
                        !market -> {
                            false to true
                        }
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                            // true when this package is exempt from battery optimizations. For
                            // example, a market TV build at API 28 that is not exempt yields
                            // true/false.
                            true to pm.isIgnoringBatteryOptimizations(context.packageName)
                        }
                        // ниже 9 разрешение не показываем
                        else -> {
                            false to true
                        }
                    }
                }
                else -> {
                    false to true
                }
            }
            return SpecialAccessPermission(
                permission = PermissionSpecialAccess.ENERGY_OPTIMIZATION,
                supported = defined,
                enabled = enabled
            )
        }

        /**
         * Unlike the other checks, this ignores manufacturer and TV detection and depends only on
         * SDK level and app type.
         */
        fun getManageFSPermission(appType: APP_TYPE): SpecialAccessPermission {
            val me = PermissionSpecialAccess.MANAGE_APP_ALL_FILES_ACCESS
            return when {
                // Below API 30 the entry is unsupported and treated as enabled.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> {
                    SpecialAccessPermission(
                        permission = me,
                        supported = false,
                        enabled = true
                    )
                }
                // MARKET and DS_MARKET builds also get unsupported/enabled, so only other app
                // types on API 30 or higher read the real grant.
                appType == APP_TYPE.MARKET || appType == APP_TYPE.DS_MARKET -> {
                    SpecialAccessPermission(
                        permission = me,
                        supported = false,
                        enabled = true
                    )
                }
                else -> {
                    SpecialAccessPermission(
                        permission = me,
                        supported = true,
                        enabled = Environment.isExternalStorageManager()
                    )
                }
            }
        }

        /**
         * Every screen except all-files access needs API 23 or higher; that one needs API 30.
         * Below these levels the result is null and the apply block is skipped.
         */
        fun getSpecialAccessIntentOrNull(context: Context, type: PermissionSpecialAccess): Intent? =
            when (type) {
                PermissionSpecialAccess.MANAGE_WRITE_SETTINGS ->
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                            Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        else -> null
                    }
                PermissionSpecialAccess.NOTIFICATION_POLICY_ACCESS ->
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                            Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                        else ->
                            null
                    }
                PermissionSpecialAccess.MANAGE_OVERLAY_PERMISSION ->
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        else ->
                            null
                    }
                PermissionSpecialAccess.MANAGE_APP_ALL_FILES_ACCESS ->
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
                            Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                        else ->
                            null
                    }
                PermissionSpecialAccess.ENERGY_OPTIMIZATION ->
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                            Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                        else ->
                            null
                    }
            }?.apply {
                // Intents for screens that accept it carry this app's package URI, so settings can
                // open on this app's entry.
                if (type != PermissionSpecialAccess.NOTIFICATION_POLICY_ACCESS &&
                    type != PermissionSpecialAccess.ENERGY_OPTIMIZATION
                ) {
                    data = Uri.parse("package:" + context.packageName)
                }
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // из application context требуется new task
            }

        /**
         * resolveActivity returns null when no activity matches, so the result depends on the
         * action, the data URI and the flags already set on the intent.
         */
        private fun Intent.isResolved(context: Context): Boolean =
            resolveActivity(context.packageManager) != null

        /**
         * A device whose manufacturer string differs in case does not count as Amazon.
         */
        private fun isAmazonDevice(): Boolean = Build.MANUFACTURER == AMAZON_DEVICE

        private fun isAndroidTV(context: Context): Boolean = context.isAndroidTV()
    }
}
