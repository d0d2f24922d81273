/*
 * Closes the note's menu, stores this note as the pending download, then sets the flag that shows
 * the download theme dialog.
 */
package com.example.ui

import androidx.compose.runtime.MutableState
import com.example.data.NoteEntry

class DownloadNoteAction(
    private val note: NoteEntry,
    private val showMenu: MutableState<Boolean>,
    private val noteToDownload: MutableState<NoteEntry?>,
    private val showDownloadThemeDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        noteToDownload.value = note
        showDownloadThemeDialog.value = true
    }
}
