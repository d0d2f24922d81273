/*
 * Runs AI generation from the attached note and exports a mind map as an image. noteMaterial turns
 * a NoteEntry into prompt text plus optional base64 images. requestGeminiText sends them after a
 * system prompt and returns the first text part. generateFromNote wraps a job in the isGenerating
 * flag and announces any failure. generateFromAttachedNote chains these steps, stores the answer
 * as a new note (a text file for summaries and formula sheets, content only for mind maps) and
 * publishes it in generatedNote. exportMindMapImage draws the mind-map HTML in a hidden WebView
 * and writes the bitmap to Downloads.
 */
package com.example.ui

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.example.data.GeminiContent
import com.example.data.GeminiGenerationConfig
import com.example.data.GeminiInlineData
import com.example.data.GeminiNetwork
import com.example.data.GeminiPart
import com.example.data.GeminiRequest
import com.example.data.NoteEntry
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val SUMMARY_PROMPT = "You are an expert study assistant. Summarize the provided study material into a " +
    "clear, well-structured summary with the key ideas, definitions and conclusions."

/**
 * Internal rather than private; it asks for $$...$$ display blocks, the delimiters FormulaText
 * splits on.
 */
internal const val FORMULA_PROMPT = "You are an expert study assistant. Build a formula sheet from the provided material: " +
    "every formula as display LaTeX between \$\$ and \$\$ on its own line, each with one line saying what it means, " +
    "then the high-yield key points as a short list."

/**
 * The requested outline is stored unchanged as the MINDMAP note content, which later reaches the
 * viewer and mindMapHtml.
 */
private const val MIND_MAP_PROMPT = "You are an expert study assistant. Turn the provided material into a mind map " +
    "outline: the main topic on the first line, then its branches and sub-branches, one per line, indented by two " +
    "spaces per level and starting with \"- \". Reply with the outline only."

/** The attached note as material for the AI tools: its text, and page or photo images where it has them. */
internal suspend fun StudyMateViewModel.noteMaterial(note: NoteEntry): Pair<String, List<String>?> {
    val path = note.filePath
    // A TEXT note whose file still exists is read from disk; any other note, or a missing file,
    // falls back to its stored content.
    val text = "Title: ${note.title}\n\n" + when {
        note.fileType == "TEXT" && path != null && File(path).exists() -> File(path).readText()
        else -> note.content
    }
    // PDFs contribute rendered pages, with 20 passed to renderPdfPagesToBase64, and images
    // contribute one encoded photo; an image file that fails to decode gives null, as do all other
    // kinds.
    val images = when (note.fileType) {
        "PDF" -> renderPdfPagesToBase64(path, 20)
        "IMAGE" -> path?.let { BitmapFactory.decodeFile(it) }?.let { listOf(encodeBase64Image(it)) }
        else -> null
    }
    return text to images
}

/** One generateContent call: the system prompt, then the material and its images. */
internal suspend fun requestGeminiText(apiKey: String, systemPrompt: String, material: String, base64Images: List<String>?): String {
    // The material is the first part and each image follows as an inline JPEG part; a null image
    // list adds none.
    val parts = listOf(GeminiPart(text = material)) + base64Images.orEmpty().map { GeminiPart(inlineData = GeminiInlineData("image/jpeg", it)) }
    // Two contents are sent: the system prompt alone, then the material with its images;
    // temperature 0.3 is set in the generation config.
    val request = GeminiRequest(
        contents = listOf(GeminiContent(parts = listOf(GeminiPart(text = systemPrompt))), GeminiContent(parts = parts)),
        generationConfig = GeminiGenerationConfig(temperature = 0.3f)
    )
    // Only the first part of the first candidate is read; a missing value at any level becomes an
    // exception for the caller to announce.
    return GeminiNetwork.api.generateContent(apiKey, request).candidates?.firstOrNull()?.content?.parts?.firstOrNull()?.text
        ?: throw Exception("The AI gave no answer.")
}

/** Runs one generation from the attached note, with isGenerating set meanwhile; a failure is announced. */
internal fun StudyMateViewModel.generateFromNote(work: suspend (NoteEntry) -> Unit) {
    // With no attached note nothing happens, and isGenerating stays unchanged.
    val note = attachedFileForGeneration.value ?: return
    // Set before the launch so the header shows the spinner at once; finally clears it on success
    // and failure alike.
    isGenerating.value = true
    viewModelScope.launch {
        try {
            work(note)
        } catch (e: Exception) {
            announceMessage("Generation failed: ${e.localizedMessage}")
        } finally {
            isGenerating.value = false
        }
    }
}

/**
 * Generates a summary ("SUMMARIZER"), a formula sheet ("FORMULA") or a mind map ("MINDMAP") from the
 * attached note, keeps it as a note beside it and shows it in generatedNote.
 */
fun StudyMateViewModel.generateFromAttachedNote(kind: String) = generateFromNote { note ->
    val (material, images) = noteMaterial(note)
    // The kind string selects the prompt; any value other than FORMULA or MINDMAP gets the summary
    // prompt, which covers "SUMMARIZER".
    val text = when (kind) {
        "FORMULA" -> {
            showGeneratingFormulaSheet(this)
            withGeminiKey { requestFormulaSheet(it, material, images, FORMULA_PROMPT) }
        }
        "MINDMAP" -> {
            showGeneratingMindMap(this)
            withGeminiKey { requestGeminiText(it, MIND_MAP_PROMPT, material, images) }
        }
        else -> withGeminiKey { requestGeminiText(it, SUMMARY_PROMPT, material, images) }
    }
    // Example: a note titled "Cells.pdf" with kind FORMULA gets the title "Cells (formula sheet)";
    // substringBeforeLast keeps the whole title when it has no dot.
    val kindName = when (kind) { "FORMULA" -> "formula sheet"; "MINDMAP" -> "mind map"; else -> "summary" }
    val title = "${note.title.substringBeforeLast('.')} ($kindName)"
    // Mind maps get no file and live only in the note content; other results are also written to a
    // .txt file named after the title, on the IO dispatcher.
    val file = if (kind == "MINDMAP") null else withContext(Dispatchers.IO) { noteFile("$title.txt").apply { writeText(text) } }
    val kept = NoteEntry(title = title, content = text, fileType = if (kind == "MINDMAP") "MINDMAP" else "TEXT",
        filePath = file?.path, subject = note.subject, chapter = note.chapter)
    // The id returned by insertNote is copied in so the shown note matches its stored row, which
    // lets SummarizerTab key FormulaText by it.
    generatedNote.value = kept.copy(id = dao.insertNote(kept).toInt())
}

/**
 * Draws the mind map page in an invisible WebView attached to the activity's window while it renders,
 * and saves it as a PNG in Downloads (MediaStore, else the app's folder).
 */
fun StudyMateViewModel.exportMindMapImage(context: Context, title: String, content: String) {
    viewModelScope.launch {
        try {
            // Completed by the WebView client with the drawn bitmap, or null, at the 1200 by 800
            // size it is given.
            val deferred = CompletableDeferred<Bitmap?>()
            val webView = WebView(context)
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = StudyMateViewModelRenderHtmlWebViewClient(webView, deferred, 1200, 800)
            // Fully transparent, so the WebView can be attached to the window for drawing without
            // being seen.
            webView.alpha = 0f
            // The context must be an Activity; its content view is the parent the WebView is added
            // to.
            val activityContent = (context as Activity).findViewById<ViewGroup>(android.R.id.content)!!
            // Added with a fixed 1200 by 800 size and laid out at once, matching the size passed
            // to the client.
            activityContent.addView(webView, ViewGroup.LayoutParams(1200, 800))
            webView.layout(0, 0, 1200, 800)
            webView.loadDataWithBaseURL(null, mindMapHtml(content), "text/html", "UTF-8", null)
            // The WebView is removed in finally whether rendering succeeds, fails or throws; a
            // null bitmap then becomes an error.
            val bitmap = try { awaitRenderedBitmap(deferred) } finally { activityContent.removeView(webView) }
                ?: throw Exception("The mind map could not be drawn")
            val name = "$title.png"
            val saved = withContext(Dispatchers.IO) {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                    // RELATIVE_PATH and MediaStore.Downloads exist only from Android Q, so both
                    // are used only there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                // Below Q, or when insert returns null, the PNG goes to the app's own external
                // Downloads folder instead.
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) else null
                if (uri != null) {
                    context.contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    "Downloads/$name"
                } else {
                    val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name)
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    file.absolutePath
                }
            }
            // The toast names either Downloads/<title>.png or the file's absolute path, whichever
            // branch saved it.
            Toast.makeText(context, "Mind map saved to $saved", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            // Any failure, from drawing to writing, goes to showMindMapExportError.
            showMindMapExportError(context, e)
        }
    }
}
