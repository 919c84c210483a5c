package look.utils

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see FileUtil
 */
internal object FileUtilFactory : (NoArgSimpleBindingKodein<*>) -> FileUtil {
    /**
     * Built once when FileUtil is first requested from the container.
     */
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = FileUtil()
}
