package com.jetbrains.assist.model.persistence

/**
 * Interface to differ particular instance reading FileNameProvider in constructors
 */
interface TemporaryFileNameProvider : FileNameProvider
