/*
 * Captures the rd Lifetime type that PrimaryFileProviderBinding resolves for PrimaryFileProvider.
 */
package com.jetbrains.assist

import com.jetbrains.rd.util.lifetime.Lifetime
import org.kodein.di.TypeReference

class PrimaryFileProviderLifetimeRef : TypeReference<Lifetime>()
