/*
 * Closes the note's menu, switches the view model's sub-tab to "Quizzes" and attaches this note as
 * the file for generation.
 */
package com.example.ui

import androidx.compose.runtime.MutableState
import com.example.data.NoteEntry

class QuizNoteAction(
    private val viewModel: StudyMateViewModel,
    private val note: NoteEntry,
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        viewModel.selectedSubTab.value = "Quizzes"
        viewModel.attachedFileForGeneration.value = note
    }
}
