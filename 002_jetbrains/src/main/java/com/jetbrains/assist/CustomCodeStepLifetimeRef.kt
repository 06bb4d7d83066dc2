/*
 * Captures the rd Lifetime type that CustomCodeStepProcessingUnitBinding resolves from the
 * container.
 */
package com.jetbrains.assist

import com.jetbrains.rd.util.lifetime.Lifetime
import org.kodein.di.TypeReference

class CustomCodeStepLifetimeRef: TypeReference<Lifetime>()
