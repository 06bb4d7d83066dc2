/*
 * Exception with a message and cause, which BundleLoader catches and logs.
 */
package com.jetbrains.assist.model.persistence.bundles

class MarkdownBasesTestSpecificationReadError(
    override val message: String?,
    override val cause: Throwable?
) : Exception()
