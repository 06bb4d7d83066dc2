/*
 * Loads a jar bundle by walking its entries and loading each top-level class through a class
 * loader built on the jar's URL. Concrete classes that are test suites, cases, plans or step
 * processing units are created through their no-argument constructors and sorted into separate
 * lists. Markdown-based suites read from the same path are then appended. The suites are sorted,
 * and the file name, suites, plans and processing units are wrapped in a CompiledBundle.
 */
package com.jetbrains.assist.model.persistence.bundles

import com.jetbrains.io.Utils
import com.jetbrains.test.steps.processing.StepProcessingUnit
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestSuite
import org.apache.log4j.Logger
import java.io.IOException
import java.lang.reflect.Modifier
import java.net.URL
import java.net.URLClassLoader
import java.nio.file.Path
import java.util.jar.JarFile

class BundleLoader {
    companion object {
        private val LOGGER: Logger = Logger.getLogger(BundleLoader::class.java)
    }

    /**
     * One reader is kept per loader and reused by every load call.
     */
    private val markdownBundleReader = MarkdownBundleReader()

    @Throws(IOException::class)
    fun load(bundlePath: Path): Bundle {

        val url = bundlePath.toUri().toURL()

        // With this class's loader as parent, bundle classes resolve shared types such as
        // TestSuite to the same classes that the isAssignableFrom checks below use.
        val bundleClassLoader = BundleClassLoader(url, this.javaClass.classLoader)

        val testSuites = ArrayList<TestSuite>()
        val testCases = ArrayList<TestCase>()
        val testPlans = ArrayList<TestPlan>()
        val stepProcessingUnits = ArrayList<StepProcessingUnit>()

        // use closes the jar when the block ends, including through the return inside it or an
        // exception.
        JarFile(bundlePath.toAbsolutePath().toString()).use { bundleFile ->
            for (jarEntry in bundleFile.entries()) {
                val name = jarEntry.name
                val classEntrySuffix = ".class"
                // For example, the entry com/x/MySuite.class passes and becomes the class name
                // com.x.MySuite, while com/x/MySuite$1.class is skipped.
                if (!jarEntry.isDirectory && name.endsWith(classEntrySuffix) && !name.contains('$')) {
                    //not inner class
                    val className = name.substring(0, name.length - classEntrySuffix.length).replace("/", ".")
                    val loadedClass: Class<*>
                    try {
                        // A class that cannot be found or linked is logged and skipped, so one bad
                        // entry does not stop the load.
                        loadedClass = bundleClassLoader.loadClass(className)
                    } catch (classNotFoundException: ClassNotFoundException) {
                        LOGGER.error(classNotFoundException.message, classNotFoundException)
                        continue
                    } catch (noClassDefFoundError: NoClassDefFoundError) {
                        LOGGER.error(noClassDefFoundError.message, noClassDefFoundError)
                        continue
                    }

                    // Only concrete classes implementing one of the four element types are
                    // instantiated; any other class, abstract bases and interfaces included, is only
                    // loaded.
                    if (Modifier.isAbstract(loadedClass.modifiers) || !(TestSuite::class.java.isAssignableFrom(loadedClass)
                                || TestCase::class.java.isAssignableFrom(loadedClass)
                                || TestPlan::class.java.isAssignableFrom(loadedClass)
                                || StepProcessingUnit::class.java.isAssignableFrom(loadedClass))
                    ) {
                        continue
                    }

                    try {
                        // The branches are checked in order, so a class that is both a TestSuite
                        // and a TestCase is added only to testSuites.
                        when (val testSpecificationElement = loadedClass.newInstance()) {
                            is TestSuite -> {
                                testSuites.add(testSpecificationElement)
                                // Only class-based suites get their containing bundle path set
                                // here; suites read from markdown are left as the reader built
                                // them.
                                testSpecificationElement.containingBundlePath = bundlePath
                            }
                            is TestCase -> testCases.add(testSpecificationElement)
                            is TestPlan -> testPlans.add(testSpecificationElement)
                            is StepProcessingUnit -> stepProcessingUnits.add(testSpecificationElement)
                        }
                    } catch (noClassDefFoundError: NoClassDefFoundError) {
                        LOGGER.error(noClassDefFoundError.message, noClassDefFoundError)
                    }
                }
            }
            try {
                // A markdown read error is logged, and the bundle is still built from the
                // class-based elements.
                val testSuitesReadFromMarkdowns = markdownBundleReader.readMarkdownBasedTestSuites(bundlePath)
                if (testSuitesReadFromMarkdowns.isNotEmpty()) {
                    testSuites.addAll(testSuitesReadFromMarkdowns)
                }
            } catch (markdownBasesTestSpecificationReadError: MarkdownBasesTestSpecificationReadError) {
                LOGGER.error(markdownBasesTestSpecificationReadError)
            }
            // The bundle takes its name from the file name of the bundle path.
            val fileName = Utils.getFileNameAsString(bundlePath)
            // Suites are ordered by title, and equal titles are ordered by implementing class
            // name, e.g. two "Login" suites from classes a.B and a.A come out as a.A, then a.B.
            testSuites.sortWith(Comparator.comparing(TestSuite::title).thenComparing { testSuite ->
                testSuite.javaClass.name
            })
            return CompiledBundle(
                fileName,
                testSuites,
                testPlans,
                stepProcessingUnits
            )
        }
    }

    /**
     * The class loader searches only the single bundle URL beyond its parent.
     */
    class BundleClassLoader(bundlePath: URL, parent: ClassLoader?) : URLClassLoader(arrayOf(bundlePath), parent)

}
