/*
 * Closes the note's menu, then deletes the note from a coroutine launched on the view model's
 * scope.
 */
package com.example.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import com.example.data.NoteEntry
import kotlinx.coroutines.launch

class DeleteNoteAction(
    private val viewModel: StudyMateViewModel,
    private val note: NoteEntry,
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        // launch returns at once, so deletion may finish after invoke returns.
        viewModel.viewModelScope.launch { viewModel.deleteNoteEntry(note) }
    }
}
