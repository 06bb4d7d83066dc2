package com.jetbrains.util.prefs

import java.util.prefs.Preferences
import java.util.prefs.PreferencesFactory

/**
 * The JVM's own preference trees (those of Preferences.userRoot and systemRoot).
 */
val DEFAULT_PREFERENCES_FACTORY: PreferencesFactory = object : PreferencesFactory {
    override fun userRoot(): Preferences = Preferences.userRoot()
    override fun systemRoot(): Preferences = Preferences.systemRoot()
}

/**
 * Like Preferences.userNodeForPackage, in the user tree of [factory]: the node of com.example.Foo
 * is /com/example, that of a class outside any package is /<unnamed>.
 */
fun userNodeForPackage(factory: PreferencesFactory, javaClass: Class<*>): Preferences =
    factory.userRoot().node("/" + javaClass.name.substringBeforeLast('.', "<unnamed>").replace('.', '/'))
