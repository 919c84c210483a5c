package look.utils

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see CoroutineUtil
 */
internal object CoroutineUtilFactory : (NoArgSimpleBindingKodein<*>) -> CoroutineUtil {
    /**
     * Invoked once, so a single CoroutineUtil is shared by all lookups.
     */
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = CoroutineUtil()
}
