// Stand-in for the test specification API that bundles are written against: only what this project calls.
package com.jetbrains.tests.specification.resources

import com.jetbrains.tests.specification.TestSpecificationElement
import java.nio.charset.Charset

/** A resource of a step; [File.file] is its path, absolute within the bundle or relative to the suite's class. */
sealed class Resource {
    var parent: TestSpecificationElement? = null
        internal set

    open class File(val file: String) : Resource()
    class Text(file: String, val charset: Charset = Charsets.UTF_8) : File(file)
    class Image(file: String) : File(file)
    class Binary(file: String) : File(file)
}
