package com.example.ui

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.NoteEntry
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Study > Notes: subjects, then a subject's chapters, then a chapter's notes and its viewers. */
@Composable
fun NotesTab(viewModel: StudyMateViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val notes by remember { viewModel.dao.getAllNotes() }.collectAsState(initial = emptyList())
    val currentSubject = rememberSaveable { mutableStateOf<String?>(null) }
    val currentChapter = rememberSaveable { mutableStateOf<String?>(null) }
    val subjectToRename = remember { mutableStateOf<String?>(null) }
    val chapterToRename = remember { mutableStateOf<String?>(null) }
    val noteToRename = remember { mutableStateOf<NoteEntry?>(null) }
    val renameInputText = remember { mutableStateOf("") }
    val noteToDownload = remember { mutableStateOf<NoteEntry?>(null) }
    val showDownloadThemeDialog = remember { mutableStateOf(false) }
    val noteToMove = remember { mutableStateOf<NoteEntry?>(null) }
    val selectedMoveSubject = remember { mutableStateOf<String?>(null) }
    val selectedMoveChapter = remember { mutableStateOf<String?>(null) }
    val showMoveFileDialog = remember { mutableStateOf(false) }
    val activeViewer = remember { mutableStateOf<ActiveViewer?>(null) }
    val newFolderName = remember { mutableStateOf("") }

    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val subject = currentSubject.value
        val chapter = currentChapter.value
        if (uri != null && subject != null && chapter != null) {
            scope.launch {
                try {
                    val (name, copy) = withContext(Dispatchers.IO) { viewModel.copyIntoAppStorage(context, uri) }
                    viewModel.createDocumentNote(name.substringAfterLast('.', ""), name, copy.path, subject, chapter)
                } catch (e: Exception) {
                    viewModel.announceMessage("Upload failed: ${e.localizedMessage}")
                }
            }
        }
    }

    RenameDialog(viewModel, currentSubject, currentChapter, subjectToRename, chapterToRename, noteToRename, renameInputText)
    MoveNoteDialog(viewModel, noteToMove, selectedMoveSubject, selectedMoveChapter, showMoveFileDialog)
    DownloadThemeDialog(viewModel, noteToDownload, showDownloadThemeDialog)
    PdfToolHost(viewModel, notes)

    val viewer = activeViewer.value
    val subject = currentSubject.value
    val chapter = currentChapter.value
    BackHandler(enabled = viewer != null || subject != null) {
        when {
            viewer != null -> activeViewer.value = null
            chapter != null -> currentChapter.value = null
            else -> currentSubject.value = null
        }
    }
    // A deleted chapter or subject closes.
    if (subject != null && (subject !in viewModel.subjects.value || chapter != null && chapter !in viewModel.chaptersOf(subject))) {
        SideEffect {
            if (subject !in viewModel.subjects.value) currentSubject.value = null
            currentChapter.value = null
        }
    }
    if (viewer != null) {
        NoteViewer(viewer) { activeViewer.value = null }
        return
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (subject != null) {
                IconButton(onClick = { if (chapter != null) currentChapter.value = null else currentSubject.value = null }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            }
            Text(
                text = listOfNotNull(subject, chapter).joinToString(" / ").ifEmpty { "Subjects" },
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f).padding(start = 8.dp)
            )
            if (chapter != null) {
                IconButton(onClick = { picker.launch(arrayOf("*/*")) }) {
                    Icon(Icons.Default.UploadFile, contentDescription = "Upload document")
                }
                val showChapterMenu = remember { mutableStateOf(false) }
                Box {
                    IconButton(onClick = { showChapterMenu.value = true }) {
                        Icon(Icons.Default.MoreVert, contentDescription = "Chapter options")
                    }
                    DropdownMenu(expanded = showChapterMenu.value, onDismissRequest = { showChapterMenu.value = false }) {
                        ChapterMenuContent(chapter, viewModel, showChapterMenu, chapterToRename, renameInputText, currentSubject)
                    }
                }
            }
        }
        if (chapter == null) {
            val label = if (subject == null) "New subject" else "New chapter"
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = newFolderName.value,
                    onValueChange = { newFolderName.value = it },
                    label = { Text(label) },
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = {
                    if (subject == null) viewModel.addSubject(newFolderName.value) else viewModel.addChapter(subject, newFolderName.value)
                    newFolderName.value = ""
                }) {
                    Icon(Icons.Default.Add, contentDescription = "Add")
                }
            }
        }
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxSize()
        ) {
            when {
                subject == null -> {
                    val subjects = viewModel.subjects.value
                    items(subjects.size, key = ItemKeyLambda({ it!! }, subjects), contentType = ItemContentTypeLambda(DefaultItemKey, subjects)) { index ->
                        val name = subjects[index]
                        SubjectCardContent(name, currentSubject, currentChapter, notes.count { it.subject == name }, viewModel, subjectToRename, renameInputText)
                    }
                }
                chapter == null -> {
                    val chapters = viewModel.chaptersOf(subject)
                    items(chapters.size, key = ItemKeyLambda({ it!! }, chapters), contentType = ItemContentTypeLambda({ it?.let(ItemContentTypeDefault) }, chapters)) { index ->
                        val name = chapters[index]
                        val count = notes.count { it.subject == subject && it.chapter == name }
                        ChapterCardContent(name, currentChapter, count, viewModel, chapterToRename, renameInputText, currentSubject)()
                    }
                }
                else -> {
                    val chapterNotes: List<Any> = notes.filter { it.subject == subject && it.chapter == chapter }
                    items(chapterNotes.size, key = ItemsIndexedKeyLambda({ _, note -> (note as NoteEntry).id }, chapterNotes)) { index ->
                        val note = chapterNotes[index] as NoteEntry
                        val (icon, color) = fileTypeStyle(note.fileType)
                        NotesFolderCardContent(
                            note, { activeViewer.value = it }, icon, color, viewModel, noteToRename, renameInputText,
                            noteToDownload, showDownloadThemeDialog, noteToMove, selectedMoveSubject, selectedMoveChapter, showMoveFileDialog
                        )()
                    }
                }
            }
        }
    }
}

/** The icon and its colour for a note's file type. */
internal fun fileTypeStyle(fileType: String): Pair<ImageVector, Long> = when (fileType) {
    "PDF" -> Icons.Default.PictureAsPdf to 0xFFE53935
    "IMAGE" -> Icons.Default.Image to 0xFF43A047
    "TEXT" -> Icons.Default.Description to 0xFF1E88E5
    "MINDMAP" -> Icons.Default.AccountTree to 0xFF8E24AA
    else -> Icons.AutoMirrored.Filled.InsertDriveFile to 0xFF757575
}

// Copies the picked document into the app's notes folder; returns its display name and the copy.
private fun StudyMateViewModel.copyIntoAppStorage(context: Context, uri: Uri): Pair<String, File> {
    val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        if (it.moveToFirst()) it.getString(0) else null
    } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "document"
    val target = noteFile(name)
    context.contentResolver.openInputStream(uri)!!.use { input -> target.outputStream().use { input.copyTo(it) } }
    return name to target
}
