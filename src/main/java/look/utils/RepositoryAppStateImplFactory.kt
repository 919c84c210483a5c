/*
 * Supplies Kodein with a creator for RepositoryAppStateImpl, bound under that concrete type; the
 * singleton binding builds it once and reuses it.
 */
package look.utils

import look.repository.impl.RepositoryAppStateImpl

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see RepositoryAppStateImpl
 */
internal object RepositoryAppStateImplFactory : (NoArgSimpleBindingKodein<*>) -> RepositoryAppStateImpl {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = RepositoryAppStateImpl()
}
