package com.jetbrains

import com.jetbrains.assist.ApplicationParameters
import com.jetbrains.assist.BaseApplicationContainer
import com.jetbrains.assist.model.persistence.DefaultPersistentFileNameProvider
import com.jetbrains.assist.model.persistence.PersistentFileNameProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.util.concurrent.MainThreadDispatcher
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import java.util.prefs.Preferences
import java.util.prefs.PreferencesFactory
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.asCoroutineDispatcher
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance

/** The application's parameters, as an application hands them in. */
class TestParameters(
    override val fileToOpen: File? = null,
    override val predefinedTagFilters: List<String> = emptyList(),
    override val predefinedMetadataFilters: List<Pair<String, String>> = emptyList(),
    override val passedJetBrainsProtocolUri: JetBrainsProtocolUri = JetBrainsProtocolUri()
) : ApplicationParameters {
    override val configurationName: String = "tests"
}

/** The application's main thread: one thread of its own. */
class TestMainThreadDispatcher : MainThreadDispatcher() {
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "main").apply { isDaemon = true } }

    @OptIn(InternalCoroutinesApi::class)
    override val coroutineDispatcher: CoroutineDispatcher = executor.asCoroutineDispatcher()

    override fun runPeriodicAsync(lifetime: Lifetime, eachSeconds: Double, task: () -> Unit) {
        val millis = (eachSeconds * 1000).toLong()
        val future = executor.scheduleAtFixedRate(task, millis, millis, TimeUnit.MILLISECONDS)
        lifetime.onTermination { future.cancel(false) }
    }
}

/** The container as an application builds it: the base module plus what only the application knows. */
open class TestContainer(
    val parameters: ApplicationParameters = TestParameters(),
    lifetimeDefinition: LifetimeDefinition = LifetimeDefinition()
) : BaseApplicationContainer(lifetimeDefinition) {
    val mainThread = TestMainThreadDispatcher()

    override fun containerModules(baseModules: MutableList<Kodein.Module>): List<Kodein.Module> =
        baseModules + Kodein.Module("Tests") {
            bind<ApplicationParameters>() with instance(parameters)
            bind<MainThreadDispatcher>() with instance(mainThread)
            bind<PersistentFileNameProvider>() with instance(DefaultPersistentFileNameProvider(".guided-tests"))
        }
}

/** Preferences of a tree of their own (a fresh node of the user root), removed after the test. */
class PrivatePreferences : PreferencesFactory {
    private val root = Preferences.userRoot().node("tests-${UUID.randomUUID()}")
    override fun userRoot(): Preferences = root
    override fun systemRoot(): Preferences = Preferences.systemRoot()
    fun remove() = root.removeNode()

    /** A new container of the application's, over these preferences. */
    fun container() = TestContainer().override("Preferences") { bind<PreferencesFactory>() with instance(this@PrivatePreferences) }
}

/** Waits, up to [seconds], for the source to give a value that passes [predicate]. */
fun <T> ISource<T>.await(seconds: Long = 20, predicate: (T) -> Boolean): T {
    val future = CompletableFuture<T>()
    val lifetime = LifetimeDefinition()
    try {
        advise(lifetime) { if (predicate(it)) future.complete(it) }
        return future.get(seconds, TimeUnit.SECONDS)
    } finally {
        lifetime.terminate()
    }
}

/** Packs the compiled [classes] and the Markdown [files] (path to text) into a `.bundle` jar. */
fun buildBundle(target: Path, classes: List<KClass<*>> = emptyList(), files: Map<String, String> = emptyMap()): Path {
    Files.createDirectories(target.parent)
    JarOutputStream(Files.newOutputStream(target)).use { jar ->
        for (type in classes) {
            val name = type.java.name.replace('.', '/') + ".class"
            jar.putNextEntry(JarEntry(name))
            type.java.classLoader.getResourceAsStream(name)!!.use { it.copyTo(jar) }
        }
        for ((path, text) in files) {
            jar.putNextEntry(JarEntry(path))
            jar.write(text.toByteArray())
        }
    }
    return target
}
