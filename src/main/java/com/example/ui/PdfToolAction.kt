/*
 * Builds the PDF tool entries of a note's menu. Each factory below returns a PdfToolAction fixed
 * to one tool name, and invoking that action hides the menu and then stores the tool name, paired
 * with the note, in the view model's pdfToolRequest for other code to act on.
 */
package com.example.ui

import androidx.compose.runtime.MutableState
import com.example.data.NoteEntry

/**
 * Closes the note's menu and records which PDF tool to open for the note.
 */
internal class PdfToolAction(
    private val viewModel: StudyMateViewModel,
    private val note: NoteEntry,
    private val showMenu: MutableState<Boolean>,
    private val tool: String
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        // Tool and note go in as one Pair, so a single assignment carries both, and each invoke
        // writes a new pair.
        viewModel.pdfToolRequest.value = tool to note
    }
}

/**
 * The five factories differ only in the tool string. Each call builds a new action without running
 * it.
 */
internal fun compressPdfAction(viewModel: StudyMateViewModel, note: NoteEntry, showMenu: MutableState<Boolean>) =
    PdfToolAction(viewModel, note, showMenu, "COMPRESS")

internal fun cropPdfAction(viewModel: StudyMateViewModel, note: NoteEntry, showMenu: MutableState<Boolean>) =
    PdfToolAction(viewModel, note, showMenu, "CROP")

internal fun mergePdfAction(viewModel: StudyMateViewModel, note: NoteEntry, showMenu: MutableState<Boolean>) =
    PdfToolAction(viewModel, note, showMenu, "MERGE")

internal fun ocrPdfAction(viewModel: StudyMateViewModel, note: NoteEntry, showMenu: MutableState<Boolean>) =
    PdfToolAction(viewModel, note, showMenu, "OCR")

internal fun splitPdfAction(viewModel: StudyMateViewModel, note: NoteEntry, showMenu: MutableState<Boolean>) =
    PdfToolAction(viewModel, note, showMenu, "SPLIT")
