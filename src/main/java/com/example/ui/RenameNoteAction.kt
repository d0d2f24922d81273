/*
 * Closes the note's menu, marks this note as the one being renamed and prefills the rename input
 * with its current title.
 */
package com.example.ui

import androidx.compose.runtime.MutableState
import com.example.data.NoteEntry

class RenameNoteAction(
    private val note: NoteEntry,
    private val showMenu: MutableState<Boolean>,
    private val noteToRename: MutableState<NoteEntry?>,
    private val renameInputText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        noteToRename.value = note
        renameInputText.value = note.title
    }
}
