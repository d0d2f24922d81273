/*
 * A no-argument callback that marks the captured event complete via the view model.
 */
package com.example.ui

import com.example.data.StudyEvent

class CompleteStudyEventAction(
    private val viewModel: StudyMateViewModel,
    private val event: StudyEvent
) : () -> Unit {
    override fun invoke(): Unit {
        viewModel.completeStudyEvent(event.id, event.subject)
    }
}
