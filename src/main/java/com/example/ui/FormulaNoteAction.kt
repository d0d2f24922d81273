/*
 * Closes the note's menu, sets the summarizer mode to "FORMULA", switches to the "Summarizer"
 * sub-tab and attaches this note as the file for generation.
 */
package com.example.ui

import androidx.compose.runtime.MutableState
import com.example.data.NoteEntry

class FormulaNoteAction(
    private val viewModel: StudyMateViewModel,
    private val note: NoteEntry,
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        viewModel.summarizerActiveMode.value = "FORMULA"
        viewModel.selectedSubTab.value = "Summarizer"
        viewModel.attachedFileForGeneration.value = note
    }
}
