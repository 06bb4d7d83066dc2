/*
 * Captures ApplicationParameters as the type BundleItemsFilterBinding resolves for its filter.
 */
package com.jetbrains.assist

import org.kodein.di.TypeReference

class BundleItemsFilterParametersRef : TypeReference<ApplicationParameters>()
