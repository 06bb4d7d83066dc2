/*
 * Declares how a test step's file resources are extracted to disk, opened, shown in the file
 * manager and read as streams. Implementers must supply the general extraction method, and the
 * text, image and binary variants reuse it by narrowing its predicate to one subtype. Each
 * extraction outcome is kept as its own Result entry in the map instead of being thrown.
 * openCharacterStream decodes openStream's bytes with the resource's own charset.
 */
package com.jetbrains.assist.desktop.model.resourceAccess

import com.jetbrains.tests.specification.resources.Resource
import com.jetbrains.tests.specification.steps.TestCaseStep
import java.io.IOException
import java.io.InputStream
import java.io.Reader
import java.nio.file.Path

interface TestCaseStepResourceManager {
    suspend fun getExtractedFileResources(
        step: TestCaseStep,
        predicate: (Resource.File) -> Boolean = { true },
    ): Map<String, Result<Path>>

    /**
     * The `is` check runs first and smart-casts `it`, so the caller's predicate only ever sees
     * Resource.Text values.
     */
    suspend fun getExtractedTextResources(
        step: TestCaseStep,
        predicate: (Resource.Text) -> Boolean = { true },
    ): Map<String, Result<Path>> = getExtractedFileResources(step = step) { it is Resource.Text && predicate(it) }

    suspend fun getExtractedImageResources(
        step: TestCaseStep,
        predicate: (Resource.Image) -> Boolean = { true },
    ): Map<String, Result<Path>> = getExtractedFileResources(step = step) { it is Resource.Image && predicate(it) }

    suspend fun getExtractedBinaryResources(
        step: TestCaseStep,
        predicate: (Resource.Binary) -> Boolean = { true },
    ): Map<String, Result<Path>> = getExtractedFileResources(step = step) { it is Resource.Binary && predicate(it) }

    suspend fun openExtractedFileResources(
        step: TestCaseStep,
        predicate: (Resource.File) -> Boolean = { true },
    ): DesktopOpenResult

    suspend fun showResourcesInFileManager(
        step: TestCaseStep,
        predicate: (Resource.File) -> Boolean = { true },
    ): DesktopOpenResult

    @Throws(IOException::class)
    fun openStream(resource: Resource.File): InputStream

    /**
     * The returned Reader wraps the opened stream, so the caller owns it, and closing the Reader
     * closes the stream.
     */
    @Throws(IOException::class)
    fun openCharacterStream(resource: Resource.Text): Reader = openStream(resource).reader(resource.charset)
}
