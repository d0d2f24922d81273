/*
 * Maps every item, including null, to a null content type.
 */
package com.example.ui

object SettingsCredentialsDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
