package look.utils

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see SyncUtil
 */
internal object SyncUtilFactory : (NoArgSimpleBindingKodein<*>) -> SyncUtil {
    /**
     * Every SyncUtil lookup receives this same instance after the first call.
     */
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = SyncUtil()
}
