/*
 * Captures ApplicationParameters as the type PrimaryFileProviderBinding resolves for its
 * parameters.
 */
package com.jetbrains.assist

import org.kodein.di.TypeReference

class PrimaryFileProviderParametersRef : TypeReference<ApplicationParameters>()
