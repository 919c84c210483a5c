/*
 * Supplies Kodein with a creator for FontManager; the singleton binding calls it once and reuses
 * the result.
 */
package look.utils

import look.utils.items.FontManager

import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Singleton for Dependency Injection
 *
 * @see FontManager
 */
internal object FontManagerFactory : (NoArgSimpleBindingKodein<*>) -> FontManager {
    override fun invoke(rSingleton: NoArgSimpleBindingKodein<*>) = FontManager()
}
