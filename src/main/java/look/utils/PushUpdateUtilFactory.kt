package look.utils

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see PushUpdateUtil
 */
internal object PushUpdateUtilFactory : (NoArgSimpleBindingKodein<*>) -> PushUpdateUtil {
    /**
     * The PushUpdateUtil constructor runs at first retrieval, not when bindings are declared.
     */
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = PushUpdateUtil()
}
