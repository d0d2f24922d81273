/*
 * Maps a list index to contentType of the event at that index; out-of-range indices throw.
 */
package com.example.ui

import com.example.data.StudyEvent

internal class PlannerItemContentTypeLambda(
    private val contentType: (StudyEvent) -> Any?,
    private val items: List<StudyEvent>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
