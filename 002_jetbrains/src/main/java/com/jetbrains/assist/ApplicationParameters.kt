/*
 * Describes read-only launch inputs, such as an optional file, preset filters and a protocol URI,
 * which implementers supply.
 */
package com.jetbrains.assist

import com.jetbrains.JetBrainsProtocolUri

import java.io.File

interface ApplicationParameters {
    val fileToOpen: File?
    val configurationName: String

    val predefinedTagFilters: List<String>
    val predefinedMetadataFilters: List<Pair<String, String>>

    val passedJetBrainsProtocolUri: JetBrainsProtocolUri
}
