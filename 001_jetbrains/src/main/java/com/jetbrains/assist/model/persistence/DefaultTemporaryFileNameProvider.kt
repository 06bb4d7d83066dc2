/*
 * Points temporary work at a scratch location chosen once per process: the Java temp directory on
 * Windows, TMPDIR on macOS, and /dev/shm elsewhere.
 */
package com.jetbrains.assist.model.persistence

import com.intellij.openapi.util.SystemInfo

import java.nio.file.Path
import java.nio.file.Paths

class DefaultTemporaryFileNameProvider : AbstractFileNameProvider(), TemporaryFileNameProvider {
  private companion object {
    private val OS_SPECIFIC_TMPDIR: Path by lazy {
      if (SystemInfo.isWindows) {
        // User temp directory
        Paths.get(System.getProperty("java.io.tmpdir"))
      } else if (SystemInfo.isMac) {
        // User temp directory
        Paths.get(System.getenv("TMPDIR"))
      } else {
        // Virtual disk located in RAM (usually)
        Paths.get("/dev/shm")
      }
    }

    private val OS_SPECIFIC_DIRECTORY_PREFIX: String by lazy {
      // Only a system that is neither Windows nor macOS, and has a non-blank XDG_RUNTIME_DIR, gets
      // the shorter "ide-" prefix.
      if (SystemInfo.isWindows ||
          SystemInfo.isMac ||
          System.getenv("XDG_RUNTIME_DIR").isNullOrBlank()) {
        DEFAULT_PREFIX
      } else {
        "ide-"
      }
    }
  }

  override val workingDir: Path = OS_SPECIFIC_TMPDIR

  override val directoryPrefix: String = OS_SPECIFIC_DIRECTORY_PREFIX
}
