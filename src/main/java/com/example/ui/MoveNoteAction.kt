/*
 * Closes the note's menu and opens the move-file dialog for this note, prefilling the subject and
 * chapter selections with the note's current subject and chapter, so the dialog starts from where
 * the note already is.
 */
package com.example.ui

import androidx.compose.runtime.MutableState
import com.example.data.NoteEntry

class MoveNoteAction(
    private val note: NoteEntry,
    private val showMenu: MutableState<Boolean>,
    private val noteToMove: MutableState<NoteEntry?>,
    private val selectedMoveSubject: MutableState<String?>,
    private val selectedMoveChapter: MutableState<String?>,
    private val showMoveFileDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        noteToMove.value = note
        selectedMoveSubject.value = note.subject
        selectedMoveChapter.value = note.chapter
        showMoveFileDialog.value = true
    }
}
