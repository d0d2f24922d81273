/*
 * Shows the dialog for whatever PDF tool request is waiting in viewModel.pdfToolRequest. Clearing
 * that request is what closes the dialog. Crop asks for a page-range string, and merge asks which
 * other PDF notes to add by checkbox. Any other tool runs at once with no prompt. Every path calls
 * runPdfTool and then resets the request to null, so the host draws nothing on the next
 * recomposition.
 */
package com.example.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.data.NoteEntry

/** Opens the PDF tool that a note's menu asked for: crop and merge ask first, the others run at once. */
@Composable
internal fun PdfToolHost(viewModel: StudyMateViewModel, notes: List<NoteEntry>) {
    // With no request waiting, the host emits nothing. The pair holds the tool name and the note
    // it acts on.
    val (tool, note) = viewModel.pdfToolRequest.value ?: return
    // Every confirm, cancel and outside-dismiss path ends in close, which clears the request and
    // removes the dialog.
    val close = { viewModel.pdfToolRequest.value = null }
    when (tool) {
        "CROP" -> {
            // Keyed on note, so a request for a different note starts with an empty range field.
            val ranges = remember(note) { mutableStateOf("") }
            // The range text is passed on exactly as typed. parsePageRanges checks it inside
            // runPdfTool, so a bad range shows up as a failure message after the dialog has
            // closed.
            AlertDialog(
                onDismissRequest = close,
                title = { Text("Crop \"${note.title}\"") },
                text = {
                    OutlinedTextField(value = ranges.value, onValueChange = { ranges.value = it }, label = { Text("Pages, e.g. 1-3, 5") }, singleLine = true)
                },
                confirmButton = { TextButton(onClick = { viewModel.runPdfTool(tool, note, ranges = ranges.value); close() }) { Text("Crop") } },
                dismissButton = { TextButton(onClick = close) { Text("Cancel") } }
            )
        }
        "MERGE" -> {
            // A state list, so each toggle redraws the checkboxes. Keyed on note, so a new source
            // note starts with nothing selected.
            val chosen = remember(note) { mutableStateListOf<NoteEntry>() }
            AlertDialog(
                onDismissRequest = close,
                title = { Text("Merge \"${note.title}\" with") },
                text = {
                    Column {
                        // Only PDF notes other than the source are offered. They come from the
                        // notes parameter, in that list's order.
                        notes.filter { it.fileType == "PDF" && it.id != note.id }.forEach { other ->
                            val toggle = { if (other in chosen) chosen.remove(other) else chosen.add(other) }
                            // Tapping the whole row or the checkbox goes through the same toggle
                            // lambda, so the two can never disagree.
                            Row(modifier = Modifier.fillMaxWidth().clickable { toggle() }, verticalAlignment = Alignment.CenterVertically) {
                                Checkbox(checked = other in chosen, onCheckedChange = { toggle() })
                                Text(other.title)
                            }
                        }
                    }
                },
                confirmButton = {
                    TextButton(enabled = chosen.isNotEmpty(), onClick = { viewModel.runPdfTool(tool, note, others = chosen.toList()); close() }) { Text("Merge") }
                },
                dismissButton = { TextButton(onClick = close) { Text("Cancel") } }
            )
        }
        else -> LaunchedEffect(tool, note) {
            // Runs once per (tool, note) pair. runPdfTool only launches a coroutine, so close
            // happens at once, without waiting for the result.
            viewModel.runPdfTool(tool, note)
            close()
        }
    }
}
