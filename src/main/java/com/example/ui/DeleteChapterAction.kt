/*
 * Closes the menu, then deletes the chapter through the view model under the selected subject,
 * which must be non-null when invoked.
 */
package com.example.ui

import androidx.compose.runtime.MutableState

internal class DeleteChapterAction(
    private val viewModel: StudyMateViewModel,
    private val chapter: String,
    private val showMenu: MutableState<Boolean>,
    private val currentSubject: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        val subject = currentSubject.value!!
        viewModel.deleteChapter(subject, chapter)
    }
}
