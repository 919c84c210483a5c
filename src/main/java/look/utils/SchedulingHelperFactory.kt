/*
 * Supplies Kodein with a creator for SchedulingHelper; the singleton binding calls it once and
 * then reuses the result.
 */
package look.utils

import look.utils.layout.SchedulingHelper

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see SchedulingHelper
 */
internal object SchedulingHelperFactory : (NoArgSimpleBindingKodein<*>) -> SchedulingHelper {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = SchedulingHelper()
}
