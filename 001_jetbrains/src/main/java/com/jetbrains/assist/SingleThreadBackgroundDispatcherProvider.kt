/*
 * Kodein binding function where each call creates a single-thread background dispatcher labelled
 * "I/O Queue", tied to the Lifetime resolved from the binding's container.
 */
package com.jetbrains.assist

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.util.concurrent.SingleThreadBackgroundDispatcher
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal object SingleThreadBackgroundDispatcherProvider : (NoArgSimpleBindingKodein<*>) -> SingleThreadBackgroundDispatcher {

    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>): SingleThreadBackgroundDispatcher =
        SingleThreadBackgroundDispatcher(bindingKodein.instance<Lifetime>(), "I/O Queue")
}
