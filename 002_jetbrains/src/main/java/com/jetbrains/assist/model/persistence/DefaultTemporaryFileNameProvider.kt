/*
 * Picks a temp base directory and a directory prefix lazily, once per JVM, and shares them across
 * every instance. Outside Windows the prefix starts with a dot, which Unix-like systems treat as
 * hidden.
 */
package com.jetbrains.assist.model.persistence

import com.jetbrains.util.Environment

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

class DefaultTemporaryFileNameProvider : AbstractFileNameProvider(), TemporaryFileNameProvider {

    override val workingDir: Path = osSpecificTmpdir

    override val directoryPrefix: String = osSpecificDirectoryPrefix

    private companion object {

        private val osSpecificTmpdir: Path by lazy {
            val tmpdir = System.getProperty("java.io.tmpdir")
            when {
                Environment.isWindows() -> Paths.get(tmpdir)
                // When java.io.tmpdir is exactly /tmp, /var/tmp is used instead, but only if it is
                // a writable directory.
                tmpdir == "/tmp" -> {
                    Paths.get("/var/tmp").let {when {
                        Files.isDirectory(it) && Files.isWritable(it) -> it
                        else -> Paths.get(tmpdir)
                    }}
                }
                else -> Paths.get(tmpdir)
            }
        }

        private val osSpecificDirectoryPrefix: String by lazy {
            val tmpdir = System.getProperty("java.io.tmpdir")
            when {
                Environment.isWindows() -> DEFAULT_PREFIX
                // Shared temp folders get the user name added to the prefix, so user bob gives
                // .t-ide-bob-.
                tmpdir in listOf("/tmp", "/var/tmp") -> ".$DEFAULT_PREFIX" + System.getProperty("user.name") + "-"
                else -> ".$DEFAULT_PREFIX"
            }
        }
    }
}
