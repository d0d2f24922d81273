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
        viewModel.pdfToolRequest.value = tool to note
    }
}

internal fun menuAction4(viewModel: StudyMateViewModel, note: NoteEntry, showMenu: MutableState<Boolean>) =
    PdfToolAction(viewModel, note, showMenu, "COMPRESS")

internal fun menuAction5(viewModel: StudyMateViewModel, note: NoteEntry, showMenu: MutableState<Boolean>) =
    PdfToolAction(viewModel, note, showMenu, "CROP")

internal fun menuAction6(viewModel: StudyMateViewModel, note: NoteEntry, showMenu: MutableState<Boolean>) =
    PdfToolAction(viewModel, note, showMenu, "MERGE")

internal fun menuAction7(viewModel: StudyMateViewModel, note: NoteEntry, showMenu: MutableState<Boolean>) =
    PdfToolAction(viewModel, note, showMenu, "OCR")

internal fun menuAction8(viewModel: StudyMateViewModel, note: NoteEntry, showMenu: MutableState<Boolean>) =
    PdfToolAction(viewModel, note, showMenu, "SPLIT")
