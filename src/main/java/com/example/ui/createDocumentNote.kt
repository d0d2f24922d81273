/*
 * Inserts a note entry for a locally stored file, typed by its extension.
 */
package com.example.ui

import com.example.data.NoteEntry

suspend fun StudyMateViewModel.createDocumentNote(
    extension: String,
    title: String,
    localPath: String,
    subject: String,
    chapter: String
) {
    // Matching ignores case, so "jpeg" gives IMAGE, and any unlisted extension, including an empty
    // one, gives DOC.
    val noteType = when (extension.uppercase()) {
        "PDF" -> "PDF"
        "JPG", "JPEG", "PNG" -> "IMAGE"
        else -> "DOC"
    }
    
    val newNote = NoteEntry(
        title = title,
        content = "Local visual document note stored securely",
        fileType = noteType,
        filePath = localPath,
        subject = subject,
        chapter = chapter
    )
    dao.insertNote(newNote)
}
