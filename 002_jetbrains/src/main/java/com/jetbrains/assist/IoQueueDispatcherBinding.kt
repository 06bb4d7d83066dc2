/*
 * Kodein factory that creates a single-thread background dispatcher named "I/O Queue". The
 * dispatcher is tied to whatever Lifetime the container resolves by type.
 */
package com.jetbrains.assist

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.util.concurrent.SingleThreadBackgroundDispatcher
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

private object IoQueueDispatcherBinding : (NoArgSimpleBindingKodein<*>) -> SingleThreadBackgroundDispatcher {
  override fun invoke(kodein: NoArgSimpleBindingKodein<*>): SingleThreadBackgroundDispatcher {
    // The Lifetime must be bound in the container before this dispatcher is first resolved, or
    // resolution fails here.
    val applicationLifetime = kodein.instance<Lifetime>()

    return SingleThreadBackgroundDispatcher(applicationLifetime, "I/O Queue")
  }
}
