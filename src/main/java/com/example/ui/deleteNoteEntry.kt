/*
 * Removes a note's file from disk, if it exists, then its database row.
 */
package com.example.ui

import com.example.data.NoteEntry

import java.io.File

suspend fun StudyMateViewModel.deleteNoteEntry(note: NoteEntry) {
    note.filePath?.let { path ->
        val f = File(path)
        if (f.exists()) {
            f.delete()
        }
    }
    dao.deleteNote(note)
}
