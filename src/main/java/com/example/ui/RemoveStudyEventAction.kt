/*
 * A no-argument callback that removes the captured event through the view model.
 */
package com.example.ui

import com.example.data.StudyEvent

class RemoveStudyEventAction(
    private val viewModel: StudyMateViewModel,
    private val event: StudyEvent
) : () -> Unit {
    override fun invoke(): Unit {
        viewModel.removeStudyEvent(event)
    }
}
