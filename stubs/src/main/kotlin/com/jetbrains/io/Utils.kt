// Stand-in for the file-system helpers library: only what this project calls.
package com.jetbrains.io

import java.io.InputStream
import java.nio.file.CopyOption
import java.nio.file.FileSystem
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

object Utils {
    private val notAllowedInPathName = Regex("[\\\\/:*?\"<>|\\p{Cntrl}]")

    /** Opens the zip file at [zipPath] as a file system, creating an empty zip there when there is none. */
    fun newZipFileSystem(zipPath: Path): FileSystem = FileSystems.newFileSystem(zipPath, mapOf("create" to "true"))

    /** Deletes [path] and, for a directory, everything under it; a missing path is ignored. */
    fun deleteRecursively(path: Path) {
        if (!Files.exists(path)) return
        Files.walk(path).use { paths -> paths.sorted(Comparator.reverseOrder()).forEach(Files::delete) }
    }

    /** Copies what the directory [source] holds into [target] (which may be on another file system), replacing files. */
    fun copyRecursively(source: Path, target: Path) {
        Files.walk(source).use { paths ->
            paths.forEach { path ->
                val destination = source.relativize(path).fold(target) { acc, name -> acc.resolve(name.toString()) }
                if (Files.isDirectory(path)) Files.createDirectories(destination)
                else Files.copy(path, destination, StandardCopyOption.REPLACE_EXISTING)
            }
        }
    }

    fun getFileNameAsString(path: Path): String = path.fileName?.toString() ?: ""

    /** Turns [name] into a name usable for a file or directory: characters no file system allows become '_'. */
    fun toPathName(name: String): String {
        val pathName = name.trim().replace(notAllowedInPathName, "_")
        return if (pathName.all { it == '.' }) pathName.replace('.', '_') else pathName
    }
}

/** Copies this stream into the file [dest]; returns the number of bytes copied. */
fun InputStream.copyTo(dest: Path, vararg options: CopyOption): Long = Files.copy(this, dest, *options)
