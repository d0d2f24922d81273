/*
 * Turns an item-based content-type function into an index-based one by passing items[index]
 * through; indexes outside the list throw.
 */
package com.example.ui

class SettingsCredentialsItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
