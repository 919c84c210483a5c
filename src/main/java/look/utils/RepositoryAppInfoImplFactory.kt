/*
 * Supplies Kodein with a creator for RepositoryAppInfoImpl, bound under that concrete type; the
 * singleton binding builds it once and reuses it.
 */
package look.utils

import look.repository.impl.RepositoryAppInfoImpl

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see RepositoryAppInfoImpl
 */
internal object RepositoryAppInfoImplFactory : (NoArgSimpleBindingKodein<*>) -> RepositoryAppInfoImpl {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = RepositoryAppInfoImpl()
}
