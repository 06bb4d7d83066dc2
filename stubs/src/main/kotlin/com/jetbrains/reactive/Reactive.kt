// Stand-in for the reactive helpers over rd-core properties and lists: only what this project calls.
package com.jetbrains.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

/** A property without a value yet. */
fun <T : Any> reactive(): IOptProperty<T> = OptProperty()

fun <T> reactive(value: T): IProperty<T> = Property(value)

/** On plain values (strings, numbers, booleans), so that `reactive()` inside a class still means the one above. */
fun <T : Comparable<T>> T.reactive(): IProperty<T> = Property(this)

fun <T> T.toReactiveProperty(): IProperty<T> = Property(this)

fun <T : Any> List<T>.toReactiveList(): IMutableViewableList<T> = ViewableList(toMutableList())

fun <T : Any> mutableList(elements: Collection<T> = emptyList()): IMutableViewableList<T> = ViewableList(elements.toMutableList())

/** A property holding [selector] of this property's value, updated whenever this value changes. */
fun <T, R> IPropertyView<T>.select(selector: (T) -> R): IProperty<R> {
    val result = Property(selector(value))
    change.advise(Lifetime.Eternal) { result.value = selector(it) }
    return result
}
