/*
 * Looks up items[index] and returns its key from the wrapped function; indexes outside the list
 * throw.
 */
package com.example.ui

class SettingsCredentialsItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
