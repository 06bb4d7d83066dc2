package com.jetbrains.assist

import com.jetbrains.assist.desktop.model.resourceAccess.FileExtractionService
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.assist.desktop.model.resourceAccess.FileExtractionService]. */
class FileExtractionServiceBindType : TypeReference<FileExtractionService>()
