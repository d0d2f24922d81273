/*
 * Yields the key for an index by calling key with that index and the list item at it.
 */
package com.example.ui

class ItemsIndexedKeyLambda(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(index, items[index])
}
