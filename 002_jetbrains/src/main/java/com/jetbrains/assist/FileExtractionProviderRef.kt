/*
 * Captures TemporaryFileNameProvider as the type DefaultFileExtractionServiceBinding resolves.
 */
package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.TemporaryFileNameProvider
import org.kodein.di.TypeReference

class FileExtractionProviderRef : TypeReference<TemporaryFileNameProvider>()
