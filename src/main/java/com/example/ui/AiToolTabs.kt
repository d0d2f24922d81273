package com.example.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The attached note and the Generate button shared by the AI sub-tabs. */
@Composable
internal fun AttachedNoteHeader(viewModel: StudyMateViewModel, generateLabel: String, onGenerate: () -> Unit) {
    val note = viewModel.attachedFileForGeneration.value
    Text(
        note?.let { "Attached: ${it.title}" } ?: "Attach a note from its card in Notes.",
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold
    )
    if (viewModel.isGenerating.value) {
        CircularProgressIndicator()
    } else {
        Button(enabled = note != null, onClick = onGenerate) { Text(generateLabel) }
    }
}

/** Summarizer: a summary or a formula sheet (summarizerActiveMode) of the attached note. */
@Composable
fun SummarizerTab(viewModel: StudyMateViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val mode = viewModel.summarizerActiveMode.value
    Column(modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(selected = mode == "SUMMARIZER", onClick = { viewModel.summarizerActiveMode.value = "SUMMARIZER" }, label = { Text("Summary") })
            FilterChip(selected = mode == "FORMULA", onClick = { viewModel.summarizerActiveMode.value = "FORMULA" }, label = { Text("Formula sheet") })
        }
        AttachedNoteHeader(viewModel, "Generate") { viewModel.generateFromAttachedNote(mode) }
        val result = viewModel.generatedNote.value?.takeIf { it.fileType == "TEXT" } ?: return@Column
        Text(result.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        key(result.id) { FormulaText(result.content) }
        OutlinedButton(onClick = {
            scope.launch {
                try {
                    writePdfToDownloads(viewModel, context, result.title, result.content)
                } catch (e: Exception) {
                    downloadNoteFailureToast(context, e)
                }
            }
        }) { Text("Download PDF") }
    }
}

/** Text with its $$...$$ blocks shown as formula images, or as text where no image comes. */
@Composable
internal fun FormulaText(text: String) {
    val dark = isSystemInDarkTheme()
    val block = Regex("\\$\\$(.+?)\\$\\$", RegexOption.DOT_MATCHES_ALL)
    block.split(text).zip(block.findAll(text).map { it.value }.toList() + "")
        .forEach { (plain, formula) ->
            if (plain.isNotBlank()) Text(plain.trim())
            if (formula.isNotEmpty()) {
                val image = remember(formula) { mutableStateOf<Bitmap?>(null) }
                val failed = remember(formula) { mutableStateOf(false) }
                LaunchedEffect(formula, dark) {
                    image.value = withContext(Dispatchers.IO) { fetchLatexBitmap(formula, dark) }
                    failed.value = image.value == null
                }
                image.value?.let { Image(it.asImageBitmap(), contentDescription = formula) }
                if (failed.value) Text(formula, fontWeight = FontWeight.Medium)
            }
        }
}

/** Mindmap: generate a mind map of the attached note, view it and export it as an image. */
@Composable
fun MindmapTab(viewModel: StudyMateViewModel) {
    val context = LocalContext.current
    val result = viewModel.generatedNote.value?.takeIf { it.fileType == "MINDMAP" }
    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        AttachedNoteHeader(viewModel, "Generate mind map") { viewModel.generateFromAttachedNote("MINDMAP") }
        if (result != null) {
            OutlinedButton(onClick = { viewModel.exportMindMapImage(context, result.title, result.content) }) { Text("Export image") }
            NoteViewer(ActiveViewer.MindMapNote(result.title, result.content)) { viewModel.generatedNote.value = null }
        }
    }
}
