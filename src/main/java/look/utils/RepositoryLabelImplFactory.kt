/*
 * Supplies Kodein with a creator for RepositoryLabelImpl, bound under that concrete type; the
 * singleton binding builds it once and reuses it.
 */
package look.utils

import look.repository.impl.RepositoryLabelImpl

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see RepositoryLabelImpl
 */
internal object RepositoryLabelImplFactory : (NoArgSimpleBindingKodein<*>) -> RepositoryLabelImpl {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = RepositoryLabelImpl()
}
