/*
 * A content-type function that returns null for every event, so all events share one type.
 */
package com.example.ui

import com.example.data.StudyEvent

internal object PlannerItemDefaultContentType : Function1<StudyEvent, Nothing?> {
    override fun invoke(it: StudyEvent): Nothing? = null
}
