/*
 * Tags a note opened in the viewer with its kind and the fields that kind needs: a file path, text
 * content, or both.
 */
package com.example.ui

/** The note shown in a viewer, by kind. */
sealed class ActiveViewer {
    data class PdfNote(val title: String, val path: String) : ActiveViewer()
    data class TextNote(val id: Int, val title: String, val content: String, val path: String) : ActiveViewer()
    data class ImageNote(val title: String, val path: String) : ActiveViewer()
    data class MindMapNote(val title: String, val content: String) : ActiveViewer()
}
