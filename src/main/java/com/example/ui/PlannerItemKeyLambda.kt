/*
 * Maps a list index to the key that key computes for the event at that index.
 */
package com.example.ui

import com.example.data.StudyEvent

internal class PlannerItemKeyLambda(
    private val key: (StudyEvent) -> Any,
    private val items: List<StudyEvent>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
