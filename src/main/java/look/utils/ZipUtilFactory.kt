package look.utils

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see ZipUtil
 */
internal object ZipUtilFactory : (NoArgSimpleBindingKodein<*>) -> ZipUtil {
    /**
     * The container keeps the single ZipUtil created here for all lookups.
     */
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = ZipUtil()
}
