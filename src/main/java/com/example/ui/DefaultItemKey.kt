/*
 * Function object that returns a null key for any item, ignoring its argument.
 */
package com.example.ui

object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
