/*
 * Gives access to a test case step's file resources: extracting them to paths, opening or
 * revealing them on the desktop, and reading them as streams. The text, image and binary
 * extractors delegate to getExtractedFileResources with a type check added to the predicate, so
 * implementers supply only the general file variant.
 */
package com.jetbrains.assist.desktop.model.resourceAccess

import com.jetbrains.tests.specification.resources.Resource
import com.jetbrains.tests.specification.steps.TestCaseStep

import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.nio.file.Path

public interface TestCaseStepResourceManager {
  /**
   * Each map value is a Result, so success or failure is carried per key; the default predicate
   * accepts every file resource.
   */
  public suspend fun getExtractedFileResources(step: TestCaseStep, predicate: (Resource.File) -> Boolean = { true }): Map<String, Result<Path>>

  // Narrows the file resources to text resources before applying the predicate
  public suspend fun getExtractedTextResources(step: TestCaseStep, predicate: (Resource.Text) -> Boolean = { true }): Map<String, Result<Path>> {
    // The && short-circuits, so the caller's predicate is only reached after the is-check
    // smart-casts resource to Resource.Text.
    return this.getExtractedFileResources(step, predicate = { resource -> resource is Resource.Text && predicate(resource) })
  }

  // Narrows the file resources to image resources before applying the predicate
  public suspend fun getExtractedImageResources(step: TestCaseStep, predicate: (Resource.Image) -> Boolean = { true }): Map<String, Result<Path>> {
    return this.getExtractedFileResources(step, predicate = { resource -> resource is Resource.Image && predicate(resource) })
  }

  // Narrows the file resources to binary resources before applying the predicate
  public suspend fun getExtractedBinaryResources(step: TestCaseStep, predicate: (Resource.Binary) -> Boolean = { true }): Map<String, Result<Path>> {
    return this.getExtractedFileResources(step, predicate = { resource -> resource is Resource.Binary && predicate(resource) })
  }

  public suspend fun openExtractedFileResources(step: TestCaseStep, predicate: (Resource.File) -> Boolean = { true }): DesktopOpenResult

  public suspend fun showResourcesInFileManager(step: TestCaseStep, predicate: (Resource.File) -> Boolean = { true }): DesktopOpenResult

  @Throws(IOException::class)
  public fun openStream(resource: Resource.File): InputStream

  /**
   * The Reader wraps the stream from openStream, so closing it closes that stream, and it decodes
   * with the resource's own charset.
   */
  @Throws(IOException::class)
  public fun openCharacterStream(resource: Resource.Text): Reader = InputStreamReader(
    this.openStream(resource), resource.charset,
  )
}
