/*
 * Supplies Kodein with a creator for SocketManagerImpl, bound under that concrete type; the
 * singleton binding builds it once and reuses it.
 */
package look.utils

import look.utils.socket.SocketManagerImpl

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see SocketManagerImpl
 */
internal object SocketManagerImplFactory : (NoArgSimpleBindingKodein<*>) -> SocketManagerImpl {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = SocketManagerImpl()
}
