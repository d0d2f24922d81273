/*
 * Turns a per-item key function into a key lookup by index over items.
 */
package com.example.ui

class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
