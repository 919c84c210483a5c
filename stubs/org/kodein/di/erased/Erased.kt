// Stand-in for Kodein's org.kodein.di.erased functions (kodein-di-erased is not served): each one the code
// imports forwards to Kodein's generic function of the same name.
package org.kodein.di.erased

import org.kodein.di.DKodeinAware
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinProperty
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.bind as genericBind
import org.kodein.di.generic.instance as genericInstance
import org.kodein.di.generic.singleton as genericSingleton

inline fun <reified T : Any> Kodein.Builder.bind(tag: Any? = null, overrides: Boolean? = null) =
    genericBind<T>(tag, overrides)

inline fun <C, reified T : Any> Kodein.BindBuilder.WithScope<C>.singleton(
    noinline creator: NoArgSimpleBindingKodein<C>.() -> T
) = genericSingleton(creator = creator)

inline fun <reified T : Any> KodeinAware.instance(tag: Any? = null): KodeinProperty<T> = genericInstance(tag)

inline fun <reified T : Any> DKodeinAware.instance(tag: Any? = null): T = genericInstance(tag)
