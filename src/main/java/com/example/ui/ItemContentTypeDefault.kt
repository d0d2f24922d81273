package com.example.ui

/** Default lazy-list content type: every item maps to null. */
object ItemContentTypeDefault : (Any) -> Nothing? {
    /**
     * A constant null puts every item in one content type, so any item's composition may be
     * reused.
     */
    override fun invoke(item: Any): Nothing? = null
}
