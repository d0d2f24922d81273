package com.example.ui

/**
 * Maps every item to a null content type, so all items share one type.
 */
object SettingsCredentialsDefaultContentType : Function1<Any?, Void?> {
    override fun invoke(p1: Any?): Void? {
        return null
    }
}
