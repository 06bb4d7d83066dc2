/*
 * Reified helpers that look up bindings by type in a container's kodein: some return delegates
 * that resolve on first read, others resolve at once. Each anonymous TypeReference keeps the full
 * generic type as the lookup key.
 */
@file:JvmName("ApplicationContainerKt")

package com.jetbrains.assist

import org.kodein.di.AllInstances
import org.kodein.di.Factory
import org.kodein.di.Instance
import org.kodein.di.KodeinProperty
import org.kodein.di.TT
import org.kodein.di.TypeReference

inline fun <reified T : Any> ApplicationContainer.all(): KodeinProperty<List<T>> =
    kodein.AllInstances(TT(object : TypeReference<T>() {}))

/**
 * Yields a function taking a TIn argument, for bindings that need input.
 */
inline fun <reified TIn : Any, reified TOut : Any> ApplicationContainer.factory(): KodeinProperty<(TIn) -> TOut> =
    kodein.Factory(TT(object : TypeReference<TIn>() {}), TT(object : TypeReference<TOut>() {}))

inline fun <reified T : Any> ApplicationContainer.instance(tag: Any? = null): T {
    // Resolved immediately through a local delegate.
    val instance: T by kodein.Instance(TT(object : TypeReference<T>() {}), tag)
    return instance
}

inline fun <reified T : Any> ApplicationContainer.allInstances(): List<T> {
    val instances: List<T> by kodein.AllInstances(TT(object : TypeReference<T>() {}))
    return instances
}

/**
 * Unlike instance, the lookup waits until the caller's delegated property is first read.
 */
inline fun <reified T : Any> ApplicationContainer.lazyProperty(tag: Any? = null) =
    kodein.Instance(TT(object : TypeReference<T>() {}), tag)

const val ApplicationLifetimeDefinitionTag = "ApplicationLifetimeDefinitionTag"
