// Stand-in for the test specification API that bundles are written against: only what this project calls.
package com.jetbrains.tests.specification.icons

import com.jetbrains.tests.specification.TestSuite

/** [iconUrl] is a resource path looked up through [suite]. */
interface IconProvider {
    val iconUrl: String?
    val suite: TestSuite?
}

/** Its icon is also looked up by its simple class name with an image extension. */
interface ImplicitIconProvider : IconProvider
