package com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive

import java.io.File
import java.nio.file.Path

/**
 * A request answered by submitting its fixed [response].
 */
interface UserInteractionRequestWithPredefinedResponse<T> {
    val response: T
    fun submitResponse()
}

/**
 * A request answered with data the user gives; [response] stays null until then. A deferred
 * response is taken when the request is left unanswered.
 */
interface UserInteractionRequestWithDeferredCustomizedResponse<T> {
    val description: String
    val response: T?
    fun setDeferredResponse(deferredResponse: () -> T)
}

interface YesNoRequest : UserInteractionRequestWithDeferredCustomizedResponse<Boolean> {
    fun submitResponse(data: Boolean)
}

interface EnterTextRequest : UserInteractionRequestWithDeferredCustomizedResponse<String> {
    fun submitResponse(data: String)
}

interface AttachFileRequest : UserInteractionRequestWithDeferredCustomizedResponse<Path> {
    val initialValue: File?
    val initialDirectory: File?
    fun submitResponse(data: Path)
}

interface AttachFilesRequest : UserInteractionRequestWithDeferredCustomizedResponse<Array<Path>> {
    val initialDirectory: File?
    fun submitResponse(data: Array<Path>)
}

interface ChooseItemRequest : UserInteractionRequestWithDeferredCustomizedResponse<Any> {
    val itemsToChoose: List<Any>
    val allowCustomItem: Boolean
    fun submitResponse(data: Any)
}
