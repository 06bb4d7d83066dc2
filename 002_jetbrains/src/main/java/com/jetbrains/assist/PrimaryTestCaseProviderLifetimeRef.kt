/*
 * Captures the rd Lifetime type that PrimaryTestCaseProviderBinding resolves for its provider.
 */
package com.jetbrains.assist

import com.jetbrains.rd.util.lifetime.Lifetime
import org.kodein.di.TypeReference

class PrimaryTestCaseProviderLifetimeRef : TypeReference<Lifetime>()
