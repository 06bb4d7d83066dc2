/*
 * Adds a String.path extension that parses the string with Paths.get.
 */
@file:JvmName("RecentItemDescriptorKt")

package com.jetbrains.assist.model.persistence.recents.descriptors

import java.nio.file.Path
import java.nio.file.Paths

val String.path: Path
  get() = Paths.get(this)
