package com.example.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.example.data.NoteEntry

/** Renames the subject, chapter or note that a menu put in its state. */
@Composable
internal fun RenameDialog(
    viewModel: StudyMateViewModel,
    currentSubject: MutableState<String?>,
    currentChapter: MutableState<String?>,
    subjectToRename: MutableState<String?>,
    chapterToRename: MutableState<String?>,
    noteToRename: MutableState<NoteEntry?>,
    renameInputText: MutableState<String>
) {
    val subject = subjectToRename.value
    val chapter = chapterToRename.value
    val note = noteToRename.value
    if (subject == null && chapter == null && note == null) return
    val close = {
        subjectToRename.value = null
        chapterToRename.value = null
        noteToRename.value = null
    }
    AlertDialog(
        onDismissRequest = close,
        title = { Text(if (subject != null) "Rename subject" else if (chapter != null) "Rename chapter" else "Rename file") },
        text = {
            OutlinedTextField(value = renameInputText.value, onValueChange = { renameInputText.value = it }, label = { Text("New name") }, singleLine = true)
        },
        confirmButton = {
            TextButton(onClick = {
                val newName = renameInputText.value
                when {
                    subject != null -> viewModel.renameSubject(subject, newName)
                    chapter != null -> currentSubject.value?.let {
                        viewModel.renameChapter(it, chapter, newName)
                        // The open chapter stays open under its new name.
                        if (currentChapter.value == chapter && newName.isNotBlank()) currentChapter.value = newName.trim()
                    }
                    note != null -> viewModel.renameNote(note, newName)
                }
                close()
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = close) { Text("Cancel") } }
    )
}

/** Moves a note to one of the existing subjects and chapters. */
@Composable
internal fun MoveNoteDialog(
    viewModel: StudyMateViewModel,
    noteToMove: MutableState<NoteEntry?>,
    selectedMoveSubject: MutableState<String?>,
    selectedMoveChapter: MutableState<String?>,
    showMoveFileDialog: MutableState<Boolean>
) {
    val note = noteToMove.value
    if (!showMoveFileDialog.value || note == null) return
    val close = { showMoveFileDialog.value = false; noteToMove.value = null }
    AlertDialog(
        onDismissRequest = close,
        title = { Text("Move \"${note.title}\"") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                Text("Subject", fontWeight = FontWeight.Bold)
                viewModel.subjects.value.forEach { subject ->
                    Choice(subject, selectedMoveSubject.value == subject) {
                        selectedMoveSubject.value = subject
                        selectedMoveChapter.value = null
                    }
                }
                selectedMoveSubject.value?.let { subject ->
                    Text("Chapter", fontWeight = FontWeight.Bold)
                    viewModel.chaptersOf(subject).forEach { chapter ->
                        Choice(chapter, selectedMoveChapter.value == chapter) { selectedMoveChapter.value = chapter }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = selectedMoveSubject.value != null && selectedMoveChapter.value != null,
                onClick = {
                    viewModel.moveNote(note, selectedMoveSubject.value!!, selectedMoveChapter.value!!)
                    close()
                }
            ) { Text("Move") }
        },
        dismissButton = { TextButton(onClick = close) { Text("Cancel") } }
    )
}

@Composable
private fun Choice(label: String, selected: Boolean, onSelect: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onSelect), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = onSelect)
        Text(label)
    }
}

/** Asks for the page theme, then downloads the note. */
@Composable
internal fun DownloadThemeDialog(
    viewModel: StudyMateViewModel,
    noteToDownload: MutableState<NoteEntry?>,
    showDownloadThemeDialog: MutableState<Boolean>
) {
    val note = noteToDownload.value
    if (!showDownloadThemeDialog.value || note == null) return
    val context = LocalContext.current
    val close = { showDownloadThemeDialog.value = false; noteToDownload.value = null }
    val download = { dark: Boolean ->
        viewModel.downloadNoteFile(note, context, dark)
        close()
    }
    AlertDialog(
        onDismissRequest = close,
        title = { Text("Download \"${note.title}\"") },
        text = { Text("Choose the page theme of the PDF.") },
        confirmButton = {
            Row {
                TextButton(onClick = { download(false) }) { Text("Light") }
                TextButton(onClick = { download(true) }) { Text("Dark") }
            }
        },
        dismissButton = { TextButton(onClick = close) { Text("Cancel") } }
    )
}
