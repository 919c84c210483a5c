package look.utils

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see DiskUtil
 */
internal object DiskUtilFactory : (NoArgSimpleBindingKodein<*>) -> DiskUtil {
    /**
     * The inferred return type DiskUtil is the key registered in the container.
     */
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = DiskUtil()
}
