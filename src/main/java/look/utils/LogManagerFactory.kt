/*
 * Supplies Kodein with a creator for LogManager; the singleton binding calls it once and reuses
 * it.
 */
package look.utils

import look.utils.logs.LogManager

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see LogManager
 */
internal object LogManagerFactory : (NoArgSimpleBindingKodein<*>) -> LogManager {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = LogManager()
}
