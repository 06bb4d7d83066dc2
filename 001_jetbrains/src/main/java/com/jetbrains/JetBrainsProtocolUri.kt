package com.jetbrains

/**
 * The protocol URI the application was started with; each query parameter (key to value) becomes a
 * metadata filter of the bundle items.
 */
data class JetBrainsProtocolUri(val parameters: List<Pair<String, String>> = emptyList())
