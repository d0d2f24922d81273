/*
 * Implements the PDF tools on notes: compress, crop, merge, split and OCR. runPdfTool picks the
 * tool, does the file work on the IO dispatcher, and stores each output file as a new note with
 * the source note's subject and chapter. Every PDF-producing tool goes through newPdf, which
 * renders the chosen pages to bitmaps with PdfRenderer and draws them into a fresh PdfDocument, so
 * the outputs hold page images, not text. OCR sends rendered page images to Gemini through
 * withGeminiKey and saves the reply as a text file. Output files go under filesDir/notes via
 * noteFile, whose nanoTime prefix keeps equal titles from overwriting each other.
 */
package com.example.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.lifecycle.viewModelScope
import com.example.data.NoteEntry
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sent with every OCR request. The reply is stored as-is as both the note's content and its file.
 */
private const val OCR_PROMPT = "Transcribe all the text on these scanned page images exactly, page by page, " +
    "keeping the reading order. Reply with the text only."

/** Runs one PDF tool on a PDF note; each result is a new note beside it. */
fun StudyMateViewModel.runPdfTool(tool: String, note: NoteEntry, ranges: String = "", others: List<NoteEntry> = emptyList()) {
    // A note without a file path does nothing. base strips one .pdf or .PDF suffix, so "Notes.pdf"
    // gives titles like "Notes (merged).pdf".
    val source = note.filePath ?: return
    val base = note.title.removeSuffix(".pdf").removeSuffix(".PDF")
    // Any exception thrown inside, including range errors from parsePageRanges or a failed Gemini
    // call, becomes a "PDF tool failed" message, and no note is inserted.
    viewModelScope.launch {
        try {
            // Each branch returns (title, file, content) triples. Compress renders at 0.6 scale
            // through JPEG quality 50. Merge puts the source first and then the chosen notes in
            // order, skipping any without a path. Split makes one file per page, titled with
            // 1-based numbers. Every other tool name falls to OCR.
            val created = withContext(Dispatchers.IO) {
                when (tool) {
                    "COMPRESS" -> listOf(newPdf("$base (compressed).pdf", listOf(source to allPages(source)), 0.6f, 50))
                    "CROP" -> listOf(newPdf("$base (pages $ranges).pdf", listOf(source to parsePageRanges(ranges, pageCount(source)))))
                    "MERGE" -> listOf(newPdf("$base (merged).pdf", (listOf(source) + others.mapNotNull { it.filePath }).map { it to allPages(it) }))
                    "SPLIT" -> allPages(source).map { newPdf("$base (page ${it + 1}).pdf", listOf(source to listOf(it))) }
                    else -> listOf(extractText(source, "$base (OCR text)"))
                }
            }
            // The inserts run after withContext returns, back on viewModelScope's dispatcher. Each
            // triple becomes one note, with fileType TEXT only for OCR.
            created.forEach { (title, file, content) ->
                dao.insertNote(NoteEntry(title = title, content = content, fileType = if (tool == "OCR") "TEXT" else "PDF",
                    filePath = file.path, subject = note.subject, chapter = note.chapter))
            }
            // Lists all created titles joined by ", ", e.g. "Created Notes (page 1).pdf, Notes
            // (page 2).pdf" after a two-page split.
            announceMessage("Created ${created.joinToString { it.first }}")
        } catch (e: Exception) {
            announceMessage("PDF tool failed: ${e.localizedMessage}")
        }
    }
}

/**
 * Opens the file read-only just to count its pages. use closes the renderer and then the
 * descriptor, even if reading fails.
 */
private fun pageCount(path: String): Int =
    ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY).use { fd -> PdfRenderer(fd).use { it.pageCount } }

/**
 * Zero-based indices for every page, so a 3-page file gives [0, 1, 2].
 */
private fun allPages(path: String): List<Int> = (0 until pageCount(path)).toList()

/** "1-3, 5" as zero-based page indices; a page outside 1..pageCount is refused. */
internal fun parsePageRanges(ranges: String, pageCount: Int): List<Int> {
    // Each comma-separated part becomes a range, and blank parts are skipped. "1-3, 5" gives [1,
    // 2, 3, 5]. Order and duplicates are kept, so "2,2" gives two copies of page 2. A part with a
    // non-number, like "a" or "1-", throws straight away with its text in the message.
    val pages = ranges.split(",").filter { it.isNotBlank() }.flatMap { part ->
        val bounds = part.split("-").map { it.trim().toIntOrNull() ?: throw IllegalArgumentException("\"${part.trim()}\" is not a page range") }
        // One number gives a single-page range. "3-1" fails the order check, and "1-2-3" fails the
        // size check.
        require(bounds.size in 1..2 && bounds.first() <= bounds.last()) { "\"${part.trim()}\" is not a page range" }
        (bounds.first()..bounds.last()).toList()
    }
    require(pages.isNotEmpty()) { "No pages given" }
    // Checked against the real page count, so "4" on a 3-page file is refused before any rendering
    // starts.
    require(pages.all { it in 1..pageCount }) { "Pages must be within 1-$pageCount" }
    // Converts to PdfRenderer's zero-based indices: [1, 2, 3, 5] becomes [0, 1, 2, 4].
    return pages.map { it - 1 }
}

// Renders the chosen pages (scaled, and through JPEG at the given quality when one is given) into a new PDF.
private fun StudyMateViewModel.newPdf(title: String, sources: List<Pair<String, List<Int>>>, scale: Float = 1f, jpegQuality: Int? = null): Triple<String, File, String> {
    // The file is only written at the end, once every page has rendered.
    val target = noteFile(title)
    val document = PdfDocument()
    try {
        // Page numbers run across all sources from 1, so merged files are numbered continuously.
        var pageNumber = 1
        for ((path, pages) in sources) {
            ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                PdfRenderer(fd).use { renderer ->
                    for (index in pages) {
                        // Each page is opened and closed before the next, since PdfRenderer allows
                        // only one open page at a time.
                        renderer.openPage(index).use { page ->
                            val width = (page.width * scale).toInt().coerceAtLeast(1)
                            val height = (page.height * scale).toInt().coerceAtLeast(1)
                            var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                            // Filled white first, so any part of the page the renderer leaves
                            // untouched comes out white, not transparent.
                            bitmap.eraseColor(Color.WHITE)
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            if (jpegQuality != null) {
                                // Encodes to JPEG and decodes back, so the bitmap drawn into the
                                // PDF carries the JPEG quality loss.
                                val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, it) }.toByteArray()
                                bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
                            }
                            // Each output page is exactly the bitmap's size, so drawing at the
                            // origin fills it.
                            val out = document.startPage(PdfDocument.PageInfo.Builder(width, height, pageNumber++).create())
                            out.canvas.drawBitmap(bitmap, 0f, 0f, null)
                            document.finishPage(out)
                        }
                    }
                }
            }
        }
        // Reached only after every page is done. The finally block closes the document whether
        // writing succeeds or throws.
        target.outputStream().use { document.writeTo(it) }
    } finally {
        document.close()
    }
    // The content names only the first source file, even for a merge.
    return Triple(title, target, "PDF created from ${File(sources.first().first).name}")
}

// OCR: the pages as images to Gemini through the key pool; the text is kept as a file and as the content.
private suspend fun StudyMateViewModel.extractText(source: String, title: String): Triple<String, File, String> {
    // Renders the pages as base64 images. An empty result fails before any API key is used.
    val images = renderPdfPagesToBase64(source, 20)
    require(images.isNotEmpty()) { "No pages could be read" }
    // withGeminiKey retries the same request across the key pool and the fallback model.
    val text = withGeminiKey { apiKey -> requestGeminiText(apiKey, OCR_PROMPT, "Scanned pages of ${File(source).name}", images) }
    // The file gets a .txt suffix, but the returned note title does not.
    val target = noteFile("$title.txt").apply { writeText(text) }
    return Triple(title, target, text)
}

/** A new file in the app's notes folder. */
internal fun StudyMateViewModel.noteFile(name: String): File =
    File(File(getApplication<android.app.Application>().filesDir, "notes").apply { mkdirs() }, "${System.nanoTime()}_$name")
