/*
 * Typed lookups on the container's kodein: each reified helper wraps its type in an anonymous
 * TypeReference for TT so generic arguments survive erasure, then either hands back the
 * KodeinProperty for later reading or reads it through a local delegate and returns the value.
 */
package com.jetbrains.assist

import org.kodein.di.AllInstances
import org.kodein.di.Factory
import org.kodein.di.Instance
import org.kodein.di.KodeinProperty
import org.kodein.di.TT
import org.kodein.di.TypeReference

const val ApplicationLifetimeDefinitionTag : String = "ApplicationLifetimeDefinitionTag"

inline fun <reified T : Any> ApplicationContainer.all(): KodeinProperty<List<T>>
        = kodein.AllInstances(TT(object : TypeReference<T>(){}), null)

inline fun <reified TIn : Any, reified TOut : Any> ApplicationContainer.factory(): KodeinProperty<(TIn) -> TOut>
        = kodein.Factory(TT(object : TypeReference<TIn>(){}), TT(object : TypeReference<TOut>(){}), null)

inline fun <reified T: Any> ApplicationContainer.instance(tag: Any? = null): T {
    // Reading the delegated local right away performs the lookup on this call, unlike
    // lazyProperty, which leaves it to whoever reads the returned property.
    val instance: T by kodein.Instance(TT(object : TypeReference<T>(){}), tag)
    return instance
}

inline fun <reified T: Any> ApplicationContainer.allInstances(): List<T> {
    val instances: List<T> by kodein.AllInstances(TT(object : TypeReference<T>(){}), null)
    return instances
}

inline fun <reified T: Any> ApplicationContainer.lazyProperty(tag: Any? = null): KodeinProperty<T> = kodein.Instance(TT(object : TypeReference<T>(){}), tag)
