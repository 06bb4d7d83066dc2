/*
 * Loads a bundle jar into a Bundle. load creates a class loader for the jar, instantiates each
 * concrete class with no '$' in its name that is a test suite, case, plan or step processing unit,
 * and adds suites read from Markdown files. It sorts the suites and wraps them, the plans and the
 * processing units in a CompiledBundle. A class that fails to load or instantiate is logged and
 * skipped.
 */
package com.jetbrains.assist.model.persistence.bundles

import com.jetbrains.io.Utils
import com.jetbrains.test.steps.processing.StepProcessingUnit
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestSuite
import java.io.IOException
import java.lang.reflect.Modifier
import java.net.URL
import java.net.URLClassLoader
import java.nio.file.Path
import java.util.Comparator
import java.util.jar.JarFile
import org.apache.log4j.Logger

class BundleLoader {

    private val markdownBundleReader = MarkdownBundleReader()

    @Throws(IOException::class)
    fun load(bundlePath: Path): Bundle {
        val bundleURL = bundlePath.toUri().toURL()
        // The parent is this class's own loader, so TestSuite and the other shared types resolve
        // to the same Class objects and the isAssignableFrom checks below can match.
        val bundleClassLoader = BundleClassLoader(bundleURL, javaClass.classLoader)
        val testSuites = mutableListOf<TestSuite>()
        val testCases = mutableListOf<TestCase>()
        val testPlans = mutableListOf<TestPlan>()
        val stepProcessingUnits = mutableListOf<StepProcessingUnit>()

        // use closes the jar once the scan and sort finish, even if an exception escapes.
        JarFile(bundlePath.toAbsolutePath().toString()).use { bundleFile ->
            bundleFile.entries().forEach { jarEntry ->
                val name = jarEntry.name
                val classEntrySuffix = ".class"

                // Only class files are taken; names containing '$', such as nested and anonymous
                // classes, are skipped.
                if (!jarEntry.isDirectory &&
                    name.endsWith(classEntrySuffix) &&
                    !name.contains('$')
                ) {
                    // Turns the entry path into a class name, e.g. com/example/LoginSuite.class
                    // becomes com.example.LoginSuite.
                    val className = name.substring(0, name.length - classEntrySuffix.length)
                        .replace("/", ".")

                    // A class that cannot be loaded is logged, and the loop moves on to the next
                    // entry.
                    val clazz = try {
                        bundleClassLoader.loadClass(className)
                    } catch (cnfe: ClassNotFoundException) {
                        LOGGER.error(cnfe.message, cnfe)
                        return@forEach
                    } catch (ncdfe: NoClassDefFoundError) {
                        LOGGER.error(ncdfe.message, ncdfe)
                        return@forEach
                    }

                    // Abstract bases and interfaces are only loaded, never instantiated.
                    if (!Modifier.isAbstract(clazz.modifiers) &&
                        (TestSuite::class.java.isAssignableFrom(clazz) ||
                        TestCase::class.java.isAssignableFrom(clazz) ||
                        TestPlan::class.java.isAssignableFrom(clazz) ||
                        StepProcessingUnit::class.java.isAssignableFrom(clazz))
                    ) {
                        try {
                            // The first matching branch wins, so a class that is both a TestSuite
                            // and a TestCase is stored only as a suite.
                            when (val testSpecificationElement = clazz.newInstance()) {
                                is TestSuite -> {
                                    testSuites.add(testSpecificationElement)
                                    // Stores on the suite the path of the jar it came from.
                                    testSpecificationElement.containingBundlePath = bundlePath
                                }
                                is TestCase -> testCases.add(testSpecificationElement)
                                is TestPlan -> testPlans.add(testSpecificationElement)
                                is StepProcessingUnit -> stepProcessingUnits.add(testSpecificationElement)
                            }
                        } catch (error: NoClassDefFoundError) {
                            // A class with missing dependencies is logged and skipped
                            LOGGER.error(error.message, error)
                        }
                    }
                }
            }

            // Test suites described in .md files
            try {
                // A Markdown read error is logged, and the class-based suites are kept.
                val markdownBasedTestSuites = markdownBundleReader.readMarkdownBasedTestSuites(bundlePath)
                if (markdownBasedTestSuites.isNotEmpty()) {
                    testSuites.addAll(markdownBasedTestSuites)
                }
            } catch (error: MarkdownBasesTestSpecificationReadError) {
                LOGGER.error(error)
            }

            // Orders by title, with the class name breaking ties, e.g. two suites titled Login
            // sort by class name; Markdown suites are sorted with the rest.
            testSuites.sortWith(
                Comparator.comparing(TestSuite::title).thenComparing { it.javaClass.name }
            )
        }

        // The bundle name comes from Utils.getFileNameAsString on the path; the status provider is
        // CompiledBundle's default.
        return CompiledBundle(
            Utils.getFileNameAsString(bundlePath),
            testSuites,
            testPlans,
            stepProcessingUnits
        )
    }

    class BundleClassLoader(bundlePath: URL, parent: ClassLoader?) : URLClassLoader(arrayOf(bundlePath), parent)

    private companion object {
        private val LOGGER = Logger.getLogger(BundleLoader::class.java)
    }
}
