/*
 * Supplies Kodein with a creator for SettingsManager; the singleton binding calls it once and then
 * reuses the result.
 */
package look.utils

import look.utils.layout.SettingsManager

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see SettingsManager
 */
internal object SettingsManagerFactory : (NoArgSimpleBindingKodein<*>) -> SettingsManager {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = SettingsManager()
}
