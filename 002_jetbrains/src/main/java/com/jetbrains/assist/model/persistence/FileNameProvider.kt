package com.jetbrains.assist.model.persistence

import java.nio.file.Path

/**
 * Base interface for functions and configurations to implement random file creation
 */
interface FileNameProvider {

    /**
     * Create a new generated random temp file with certain extension
     * @param extension string, representing extension. Can be any or null, representing - no extension
     * @return [Path] to the created file
     */
    fun newTemporaryFile(extension: String? = null): Path

    /**
     * Create a new generated random temp folder
     * @param name string, representing folder name. Can be empty, representing - no using additional name
     * @param extension string, representing folder extension. Can be any or null, representing - no extension
     * @return [Path] to the created directory
     */
    fun newTemporaryDirectory(name: String? = null, extension: String? = null): Path

}
