/*
 * Supplies Kodein with a creator for RepositoryScreenshotsImpl, bound under that concrete type;
 * the singleton binding builds it once and then reuses it.
 */
package look.utils

import look.repository.impl.RepositoryScreenshotsImpl

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see RepositoryScreenshotsImpl
 */
internal object RepositoryScreenshotsImplFactory : (NoArgSimpleBindingKodein<*>) -> RepositoryScreenshotsImpl {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = RepositoryScreenshotsImpl()
}
