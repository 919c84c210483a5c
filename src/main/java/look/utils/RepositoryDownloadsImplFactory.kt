/*
 * Supplies Kodein with a creator for RepositoryDownloadsImpl, bound under that concrete type; the
 * singleton binding builds it once and then reuses it.
 */
package look.utils

import look.repository.impl.RepositoryDownloadsImpl

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see RepositoryDownloadsImpl
 */
internal object RepositoryDownloadsImplFactory : (NoArgSimpleBindingKodein<*>) -> RepositoryDownloadsImpl {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = RepositoryDownloadsImpl()
}
