/*
 * Callback that receives each exception of type T from a Markdown file walk.
 */
package com.jetbrains.assist.model.persistence.bundles

interface MarkdownFileVisitErrorHandler<T : Exception> {

    fun onError(error: T)
}
