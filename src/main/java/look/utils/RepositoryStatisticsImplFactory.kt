/*
 * Supplies Kodein with a creator for RepositoryStatisticsImpl, bound under that concrete type; the
 * singleton binding builds it once and then reuses it.
 */
package look.utils

import look.repository.impl.RepositoryStatisticsImpl

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see RepositoryStatisticsImpl
 */
internal object RepositoryStatisticsImplFactory : (NoArgSimpleBindingKodein<*>) -> RepositoryStatisticsImpl {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = RepositoryStatisticsImpl()
}
