package com.example.ui

import com.example.data.NoteEntry
import java.io.File
import java.io.IOException

// Opens a note in the viewer matching its file type; unknown types are ignored.
class OpenNoteAction(private val note: NoteEntry, private val onOpenDoc: (ActiveViewer) -> Unit) : () -> Unit {
    override fun invoke() {
        // File types are matched as exact strings; other values do nothing.
        when (note.fileType) {
            "PDF" -> {
                // Notes without a file path are skipped, like unknown types.
                val filePath = note.filePath ?: return
                onOpenDoc(ActiveViewer.PdfNote(note.title, filePath))
            }
            "TEXT" -> {
                val filePath = note.filePath ?: return
                // Reads the whole file on the calling thread; a missing or unreadable file gives the stored content.
                val content = try { File(filePath).readText() } catch (e: IOException) { note.content }
                onOpenDoc(ActiveViewer.TextNote(note.id, note.title, content, filePath))
            }
            "IMAGE" -> {
                val filePath = note.filePath ?: return
                onOpenDoc(ActiveViewer.ImageNote(note.title, filePath))
            }
            "MINDMAP" -> {
                // Mind maps open from stored content and need no file path.
                onOpenDoc(ActiveViewer.MindMapNote(note.title, note.content))
            }
        }
    }
}
