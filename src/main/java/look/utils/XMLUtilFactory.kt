package look.utils

import look.network.util.XMLUtil

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see XMLUtil
 */
internal object XMLUtilFactory : (NoArgSimpleBindingKodein<*>) -> XMLUtil {
    /**
     * Constructed lazily on first XMLUtil lookup, and the instance is reused afterward.
     */
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = XMLUtil()
}
