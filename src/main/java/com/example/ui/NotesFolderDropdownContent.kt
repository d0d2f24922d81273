/*
 * Emits the overflow menu items for one note. Rename, Download and Move come first, then the PDF
 * tools for PDF notes, then a divider and Delete. Each click handler is built once through
 * remember and receives showMenu plus the view model or caller-owned state holders it needs, so
 * the menu holds no state itself.
 */
package com.example.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.CropOriginal
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FolderZip
import androidx.compose.material.icons.filled.Merge
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.VerticalSplit
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.NoteEntry

// Entries of a note's overflow menu; the PDF tools are only offered for PDF files.
internal class NotesFolderDropdownContent(
    private val note: NoteEntry,
    private val viewModel: StudyMateViewModel,
    private val showMenu: MutableState<Boolean>,
    private val noteToRename: MutableState<NoteEntry?>,
    private val renameInputText: MutableState<String>,
    private val noteToDownload: MutableState<NoteEntry?>,
    private val showDownloadThemeDialog: MutableState<Boolean>,
    private val noteToMove: MutableState<NoteEntry?>,
    private val selectedMoveSubject: MutableState<String?>,
    private val selectedMoveChapter: MutableState<String?>,
    private val showMoveFileDialog: MutableState<Boolean>,
) {
    /**
     * Items appear to the user in the order they are emitted below.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The first three handlers are keyed on note alone. The state holders are not keys, so a
        // remembered handler is rebuilt only when a different note is shown.
        DropdownMenuItem(
            text = { Text(text = "Rename File", color = MaterialTheme.colorScheme.onSurface) },
            onClick = remember(note) { RenameNoteAction(note, showMenu, noteToRename, renameInputText) },
            leadingIcon = { Icon(imageVector = Icons.Default.Edit, contentDescription = null, tint = MaterialTheme.colorScheme.primary) }
        )
        // This handler gets no view model, only noteToDownload and the showDownloadThemeDialog
        // flag. The item sits outside the PDF check, so it appears for every file type.
        DropdownMenuItem(
            text = { Text(text = "Download PDF", color = MaterialTheme.colorScheme.onSurface) },
            onClick = remember(note) { DownloadNoteAction(note, showMenu, noteToDownload, showDownloadThemeDialog) },
            leadingIcon = { Icon(imageVector = Icons.Default.Download, contentDescription = null, tint = MaterialTheme.colorScheme.primary) }
        )
        // Move takes the most holders of any item: the note, the subject and chapter selections
        // and the dialog flag, all owned by the caller.
        DropdownMenuItem(
            text = { Text(text = "Move To...", color = MaterialTheme.colorScheme.onSurface) },
            onClick = remember(note) { MoveNoteAction(note, showMenu, noteToMove, selectedMoveSubject, selectedMoveChapter, showMoveFileDialog) },
            leadingIcon = { Icon(imageVector = Icons.AutoMirrored.Filled.Send, contentDescription = null, tint = MaterialTheme.colorScheme.primary) }
        )

        // The check is an exact, case-sensitive match. A fileType of "PDF" shows the tools, but
        // "pdf" or "Pdf" does not, and those notes get only Rename, Download, Move and Delete.
        if (note.fileType == "PDF") {
            // This divider exists only inside the PDF branch, so PDF notes get two dividers and
            // other notes get one.
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
            
            // The PDF tool handlers come from factory functions called inside remember, keyed on
            // viewModel and note, so each factory runs again only when one of those changes.
            DropdownMenuItem(
                text = { Text(text = "Compress PDF", color = MaterialTheme.colorScheme.onSurface) },
                onClick = remember(viewModel, note) { compressPdfAction(viewModel, note, showMenu) },
                leadingIcon = { Icon(imageVector = Icons.Default.FolderZip, contentDescription = null, tint = MaterialTheme.colorScheme.primary) }
            )

            DropdownMenuItem(
                text = { Text(text = "Crop PDF Ranges", color = MaterialTheme.colorScheme.onSurface) },
                onClick = remember(viewModel, note) { cropPdfAction(viewModel, note, showMenu) },
                leadingIcon = { Icon(imageVector = Icons.Default.CropOriginal, contentDescription = null, tint = MaterialTheme.colorScheme.primary) }
            )

            DropdownMenuItem(
                text = { Text(text = "Merge PDFs", color = MaterialTheme.colorScheme.onSurface) },
                onClick = remember(viewModel, note) { mergePdfAction(viewModel, note, showMenu) },
                leadingIcon = { Icon(imageVector = Icons.Default.Merge, contentDescription = null, tint = MaterialTheme.colorScheme.primary) }
            )

            DropdownMenuItem(
                text = { Text(text = "Extract Text (OCR)", color = MaterialTheme.colorScheme.onSurface) },
                onClick = remember(viewModel, note) { ocrPdfAction(viewModel, note, showMenu) },
                leadingIcon = { Icon(imageVector = Icons.Default.RecordVoiceOver, contentDescription = null, tint = MaterialTheme.colorScheme.primary) }
            )

            // Any new PDF-only tool has to sit inside this if block so that it stays hidden for
            // other file types.
            DropdownMenuItem(
                text = { Text(text = "Split into PDFs", color = MaterialTheme.colorScheme.onSurface) },
                onClick = remember(viewModel, note) { splitPdfAction(viewModel, note, showMenu) },
                leadingIcon = { Icon(imageVector = Icons.Default.VerticalSplit, contentDescription = null, tint = MaterialTheme.colorScheme.primary) }
            )
        }

        // This divider is drawn for every note and keeps Delete apart from the items above.
        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))

        // Delete is last and uses the error color for both its label and icon. Like the PDF tools,
        // its handler is keyed on viewModel and note.
        DropdownMenuItem(
            text = { Text(text = "Delete File", color = MaterialTheme.colorScheme.error) },
            onClick = remember(viewModel, note) { DeleteNoteAction(viewModel, note, showMenu) },
            leadingIcon = { Icon(imageVector = Icons.Default.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error) }
        )
    }
}
