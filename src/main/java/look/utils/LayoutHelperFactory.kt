/*
 * Supplies Kodein with a creator for LayoutHelper; the singleton binding calls it once and reuses
 * the result.
 */
package look.utils

import look.utils.layout.LayoutHelper

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see LayoutHelper
 */
internal object LayoutHelperFactory : (NoArgSimpleBindingKodein<*>) -> LayoutHelper {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = LayoutHelper()
}
