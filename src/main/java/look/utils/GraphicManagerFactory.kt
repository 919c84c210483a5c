/*
 * Supplies Kodein with a creator for GraphicManager; the singleton binding calls it once and
 * reuses the result.
 */
package look.utils

import look.utils.items.GraphicManager

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see GraphicManager
 */
internal object GraphicManagerFactory : (NoArgSimpleBindingKodein<*>) -> GraphicManager {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = GraphicManager()
}
