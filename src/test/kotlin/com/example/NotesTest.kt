/*
 * UI tests under Robolectric for the notes in the Study section. They cover the subject and
 * chapter folders, uploads, a viewer for each note type, and the note menu's rename, move, delete
 * and download. They also cover the PDF tools and the AI tools that turn a note into a summary,
 * formulas, a mind map, a quiz or flashcards. Most tests start from openChapter. It creates
 * Physics > Optics through the UI, inserts notes straight into the dao and waits until their
 * titles render. Files written to Downloads are caught by registering streams on MediaStore uris.
 * The AI tests point system properties at GeminiStandIn and LatexStandIn, and clear them in
 * finally.
 */
package com.example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.webkit.WebView
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.example.data.GeminiNetwork
import com.example.data.NoteEntry
import com.example.data.QuizQuestion
import com.example.data.QuizSet
import com.example.stubs.GeminiStandIn
import com.example.stubs.LatexStandIn
import com.example.ui.StudyMateViewModel
import com.example.ui.StudyMateViewModelRenderHtmlWebViewClient
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotesTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    init {
        ApplySnapshotChanges.register()
    }

    /**
     * lazy postpones the lookup until its first use inside a test, when the rule's activity
     * exists.
     */
    private val viewModel by lazy { ViewModelProvider(compose.activity)[StudyMateViewModel::class.java] }
    private val dao get() = viewModel.dao

    @After
    fun tearDown() = resetAppSingletons()

    /**
     * Polls until at least one node shows exactly this text.
     */
    private fun waitForText(text: String) = waitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Types into the labelled field and taps Add. The wait makes sure the new folder is listed
     * before the next click looks for it.
     */
    private fun addFolder(field: String, name: String) {
        compose.onNodeWithText(field).performTextInput(name)
        compose.onNodeWithContentDescription("Add").performClick()
        waitForText(name)
    }

    // Physics > Optics open, with the given notes in it.
    private fun openChapter(vararg notes: NoteEntry): List<NoteEntry> {
        addFolder("New subject", "Physics")
        compose.onNodeWithText("Physics").performClick()
        addFolder("New chapter", "Optics")
        compose.onNodeWithText("Optics").performClick()
        // The notes go straight into the dao after the chapter is open, so the screen has to pick
        // them up from the database. That is why each title is waited for.
        runBlocking { notes.forEach { dao.insertNote(it) } }
        notes.forEach { waitForText(it.title) }
        // Returns every stored note, so callers get the ids the database assigned.
        return runBlocking { dao.getAllNotesDirect() }
    }

    private fun note(title: String, type: String, path: String?, content: String = "") =
        NoteEntry(title = title, content = content, fileType = type, filePath = path, subject = "Physics", chapter = "Optics")

    private fun file(name: String) = File(compose.activity.filesDir, name)

    /**
     * Writes 55 * pages - 50 lines: 60 lines for 2 pages and 115 for 3. The viewer and tool tests
     * expect the result to have exactly the requested number of pages.
     */
    private fun pdf(name: String, pages: Int): File = file(name).also { out ->
        runBlocking { out.outputStream().use { viewModel.writeTextAsPdfToStream(compose.activity, "Lens", "line\n".repeat(55 * pages - 50), it) } }
    }

    @Test
    fun startShowsTheSectionsAndTheStudySubTabs() {
        (listOf("Study", "Helper", "Dictionary", "Planner", "Settings") + listOf("Notes", "Summarizer", "Quizzes", "Flashcards", "Mindmap"))
            .forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Quizzes").performClick()
        // Clicking a sub-tab stores its name in the ViewModel's selectedSubTab.
        assertEquals("Quizzes", viewModel.selectedSubTab.value)
    }

    @Test
    fun subjectsAndChaptersAreAddedCountedAndOpened() {
        openChapter(note("lens.pdf", "PDF", "/none"))
        // The chapter screen shows a subject / chapter heading. Back leads to the chapter list,
        // where Optics shows 1 file, and Back again leads to Subjects, where Physics shows 1 file
        // as well.
        compose.onNodeWithText("Physics / Optics").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("1 file").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Subjects").assertExists()
        compose.onNodeWithText("1 file").assertExists()
    }

    @Test
    fun renamingFoldersMovesTheirNotesAndDeletingRemovesThem() {
        val lens = file("lens.pdf").apply { writeText("%PDF") }
        openChapter(note("lens.pdf", "PDF", lens.path))
        compose.onNodeWithContentDescription("Chapter options").performClick()
        compose.onNodeWithText("Rename Chapter").performClick()
        compose.onNodeWithText("New name").performTextClearance()
        compose.onNodeWithText("New name").performTextInput("Light")
        compose.onNodeWithText("Save").performClick()
        // Renaming a chapter also rewrites the chapter field of the notes inside it.
        waitUntil { runBlocking { dao.getAllNotesDirect().single().chapter == "Light" } }
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithContentDescription("Back").performClick()

        compose.onNodeWithTag("subject_menu_btn_Physics").performClick()
        compose.onNodeWithText("Rename Subject").performClick()
        compose.onNodeWithText("New name").performTextClearance()
        compose.onNodeWithText("New name").performTextInput("Science")
        compose.onNodeWithText("Save").performClick()
        waitUntil { runBlocking { dao.getAllNotesDirect().single().subject == "Science" } }
        // A subject rename rewrites the prefix of each chapter key, so Physics::Light becomes
        // Science::Light.
        assertEquals(listOf("Science::Light"), viewModel.chapters.value)

        compose.onNodeWithTag("subject_menu_btn_Science").performClick()
        compose.onNodeWithText("Delete Subject").performClick()
        waitUntil { runBlocking { dao.getAllNotesDirect().isEmpty() } }
        // Deleting the subject removes both the note rows and the files they point to.
        assertFalse(lens.exists())
        assertTrue(viewModel.subjects.value.isEmpty())
    }

    @Test
    fun uploadedDocumentsAreCopiedAndListed() {
        openChapter()
        // The picked files sit in cacheDir. The checks below require the app to copy them into
        // filesDir, not to reference them.
        val picked = listOf(
            File(compose.activity.cacheDir, "atoms.pdf").apply { writeText("%PDF-1.4") },
            File(compose.activity.cacheDir, "cell.png").apply { writeText("png") }
        )
        for (source in picked) {
            compose.onNodeWithContentDescription("Upload document").performClick()
            // Takes the open-document request that the click launched and answers it with the
            // file's uri.
            val request = shadowOf(compose.activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
            shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(source)))
            waitForText(source.name)
        }
        val notes = runBlocking { dao.getAllNotesDirect() }.sortedBy { it.title }
        // Sorted by title, atoms.pdf comes first as PDF and cell.png second as IMAGE.
        assertEquals(listOf("PDF", "IMAGE"), notes.map { it.fileType })
        // Each copy has the same content as its source file in cacheDir.
        assertTrue(notes.all { File(it.filePath!!).readText() == File(compose.activity.cacheDir, it.title).readText() })
        assertTrue(notes.all { it.filePath!!.startsWith(compose.activity.filesDir.path) })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // room for the four cards; no dialog here (robolectric#8460)
    fun eachNoteKindOpensInItsViewer() {
        // A real, decodable 40x30 PNG, not placeholder text.
        val image = file("cell.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val text = file("summary.txt").apply { writeText("Light bends when it enters glass.") }
        val notes = openChapter(
            note("lens.pdf", "PDF", pdf("lens.pdf", 2).path),
            note("Summary", "TEXT", text.path, "Light bends when it enters glass."),
            note("cell.png", "IMAGE", image.path),
            note("Optics map", "MINDMAP", null, "Optics\n  Lenses <convex>")
        ).associateBy { it.title }

        compose.onNodeWithTag("note_entry_card_${notes.getValue("lens.pdf").id}").performClick()
        waitForText("Page 1 of 2")
        // Next appears only after the page has been rendered, so this wait has its own limit of 10
        // seconds.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Next").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("PDF page").assertExists()
        compose.onNodeWithText("Next").performClick()
        waitForText("Page 2 of 2")
        compose.onNodeWithContentDescription("Close viewer").performClick()

        compose.onNodeWithTag("note_entry_card_${notes.getValue("Summary").id}").performClick()
        compose.onNodeWithText("Light bends when it enters glass.").assertExists()
        compose.onNodeWithContentDescription("Close viewer").performClick()
        // Without its file, a text note opens with the text kept in the database.
        text.delete()
        compose.onNodeWithTag("note_entry_card_${notes.getValue("Summary").id}").performClick()
        compose.onNodeWithText("Light bends when it enters glass.").assertExists()
        compose.onNodeWithContentDescription("Close viewer").performClick()

        compose.onNodeWithTag("note_entry_card_${notes.getValue("cell.png").id}").performClick()
        compose.onNodeWithContentDescription("cell.png").assertExists()
        compose.onNodeWithContentDescription("Close viewer").performClick()

        // A mind map is shown in a WebView. Its loaded HTML must contain the diagram wrapper and
        // the node text HTML-escaped, so <convex> becomes &lt;convex&gt;.
        compose.onNodeWithTag("note_entry_card_${notes.getValue("Optics map").id}").performClick()
        compose.onNodeWithTag("mind_map_viewer").assertExists()
        val webView = compose.activity.window.decorView.findWebView()!!
        val page = shadowOf(webView).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("class=\"diagram-wrapper\"") && page.contains("Lenses &lt;convex&gt;"))
    }

    /**
     * Searches the view tree depth first and returns the first WebView that passes match, or null
     * if none does.
     */
    private fun android.view.View.findWebView(match: (WebView) -> Boolean = { true }): WebView? = when {
        this is WebView && match(this) -> this
        this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView(match) }
        else -> null
    }

    @Test
    fun noteMenuRenamesMovesAndDeletes() {
        val lens = file("lens.pdf").apply { writeText("%PDF") }
        val id = openChapter(note("lens.pdf", "PDF", lens.path)).single().id
        // Waves is added through the ViewModel so that the Move dialog has a chapter to move to.
        viewModel.addChapter("Physics", "Waves")

        compose.onNodeWithTag("note_menu_btn_$id").performClick()
        compose.onNodeWithText("Rename File").performClick()
        compose.onNodeWithText("New name").performTextClearance()
        compose.onNodeWithText("New name").performTextInput("convex.pdf")
        compose.onNodeWithText("Save").performClick()
        waitForText("convex.pdf")

        compose.onNodeWithTag("note_menu_btn_$id").performClick()
        compose.onNodeWithText("Move To...").performClick()
        compose.onNodeWithText("Waves").performClick()
        compose.onNodeWithText("Move").performClick()
        waitUntil { runBlocking { dao.getAllNotesDirect().single().chapter == "Waves" } }
        // After the move, the note no longer appears in the open Optics chapter.
        waitUntil { compose.onAllNodesWithText("convex.pdf").fetchSemanticsNodes().isEmpty() }

        // Moves the note back through the dao, so the delete can start from the Optics list.
        runBlocking { dao.updateNote(dao.getAllNotesDirect().single().copy(chapter = "Optics")) }
        waitForText("convex.pdf")
        compose.onNodeWithTag("note_menu_btn_$id").performClick()
        compose.onNodeWithText("Delete File").performClick()
        waitUntil { runBlocking { dao.getAllNotesDirect().isEmpty() } }
        assertFalse(lens.exists())
    }

    @Test
    fun downloadWritesTextNotesAsPdfAndReportsMissingFiles() {
        val text = file("summary.txt").apply { writeText("Light bends.\n".repeat(120)) }
        val lens = file("lens.pdf").apply { writeText("%PDF lens") }
        // Three cases: a TEXT note rendered as a PDF, a PDF whose path doesn't exist, and an
        // existing PDF that is copied as it is.
        val notes = openChapter(note("Summary", "TEXT", text.path), note("gone.pdf", "PDF", "/missing/gone.pdf"), note("lens.pdf", "PDF", lens.path))
            .associateBy { it.title }
        // Robolectric's MediaStore takes the insert; what the app writes to the new Downloads entry is kept here.
        val written = ByteArrayOutputStream()
        // Records every thread that writes, so the test can check that copying doesn't happen on
        // the main thread.
        val copied = object : ByteArrayOutputStream() {
            val writers = mutableSetOf<Thread>()
            override fun write(b: ByteArray, off: Int, len: Int) = super.write(b, off, len).also { writers += Thread.currentThread() }
        }
        // The two streams catch the first and the second Downloads entries. The lens.pdf bytes
        // reach copied only if the missing-file case creates no entry.
        shadowOf(compose.activity.contentResolver).apply {
            setNextDatabaseIdForInserts(0)
            registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), written)
            registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "2"), copied)
        }

        compose.onNodeWithTag("note_menu_btn_${notes.getValue("Summary").id}").performClick()
        compose.onNodeWithText("Download PDF").performClick()
        // With Dark chosen, the 120 text lines come out as a 3-page PDF.
        compose.onNodeWithText("Dark").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Saved Summary.pdf to your Downloads folder" }
        Loader.loadPDF(written.toByteArray()).use { assertEquals(3, it.numberOfPages) }

        compose.onNodeWithTag("note_menu_btn_${notes.getValue("gone.pdf").id}").performClick()
        compose.onNodeWithText("Download PDF").performClick()
        compose.onNodeWithText("Light").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "File not found on this device" }

        // Other notes are copied byte for byte, away from the main thread.
        compose.onNodeWithTag("note_menu_btn_${notes.getValue("lens.pdf").id}").performClick()
        compose.onNodeWithText("Download PDF").performClick()
        compose.onNodeWithText("Light").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Saved lens.pdf to your Downloads folder" }
        assertEquals("%PDF lens", copied.toString())
        // The main thread is not among the threads that wrote the copy.
        assertFalse(Looper.getMainLooper().thread in copied.writers)
    }

    // Physics > Optics with lens.pdf (3 pages) and prisms.pdf (2 pages); runs a tool from lens.pdf's menu.
    private fun pdfTool(item: String, lensPdf: File = pdf("lens.pdf", 3)): List<NoteEntry> {
        // Both PDFs are in the chapter, so Merge has a second file to choose.
        val lens = openChapter(note("lens.pdf", "PDF", lensPdf.path), note("prisms.pdf", "PDF", pdf("prisms.pdf", 2).path))
            .first { it.title == "lens.pdf" }
        compose.onNodeWithTag("note_menu_btn_${lens.id}").performClick()
        compose.onNodeWithText(item).performClick()
        return listOf(lens)
    }

    private fun created(count: Int): List<NoteEntry> {
        compose.waitForIdle()
        // Waits until the tool has added count notes beyond the two source notes.
        waitUntil { runBlocking { dao.getAllNotesDirect() }.size == 2 + count }
        // lens.pdf has no space after lens, so only the tool's outputs match this prefix. Each one
        // must sit in Physics > Optics.
        return runBlocking { dao.getAllNotesDirect() }.filter { it.title.startsWith("lens ") }.sortedBy { it.title }
            .onEach { assertEquals("Physics" to "Optics", it.subject to it.chapter) }
    }

    /**
     * Opens a stored PDF with PDFBox and counts its pages.
     */
    private fun pages(note: NoteEntry) = Loader.loadPDF(File(note.filePath!!)).use { it.numberOfPages }

    @Test
    fun compressRendersEveryPageIntoANewPdf() {
        pdfTool("Compress PDF")
        val made = created(1).single()
        // The compressed copy keeps all 3 pages of its source.
        assertEquals("lens (compressed).pdf" to 3, made.title to pages(made))
    }

    @Test
    fun cropKeepsTheGivenRangesAndRefusesPagesOutsideTheDocument() {
        pdfTool("Crop PDF Ranges")
        // Page 9 is past the end of the 3-page document, so the tool fails with a toast and adds
        // no note.
        compose.onNodeWithText("Pages, e.g. 1-3, 5").performTextInput("2-9")
        compose.onNodeWithText("Crop").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "PDF tool failed: Pages must be within 1-3" }

        compose.onNodeWithTag("note_menu_btn_${runBlocking { dao.getAllNotesDirect() }.first { it.title == "lens.pdf" }.id}").performClick()
        compose.onNodeWithText("Crop PDF Ranges").performClick()
        // Ranges are kept as given, in their order: page 3 and then page 1 make 2 pages, and the
        // title repeats the text that was typed.
        compose.onNodeWithText("Pages, e.g. 1-3, 5").performTextInput("3, 1-1")
        compose.onNodeWithText("Crop").performClick()
        val made = created(1).single()
        assertEquals("lens (pages 3, 1-1).pdf" to 2, made.title to pages(made))
    }

    @Test
    fun mergePutsTheSourcePagesFirst() {
        pdfTool("Merge PDFs")
        // Picks prisms.pdf inside the dialog, not the card in the list behind it. The unmerged
        // tree reaches the text node itself.
        compose.onNode(hasText("prisms.pdf") and hasAnyAncestor(isDialog()), useUnmergedTree = true).performClick()
        compose.onNodeWithText("Merge").performClick()
        val made = created(1).single()
        // 3 lens pages followed by 2 prism pages makes 5.
        assertEquals("lens (merged).pdf" to 5, made.title to pages(made))
    }

    @Test
    fun ocrKeepsTheRecognisedTextAsATextNote() {
        val gemini = GeminiStandIn(0, setOf("MY_GEMINI_API_KEY"))
        System.setProperty(GeminiNetwork.BASE_URL_PROPERTY, gemini.url)
        val lines = listOf("Hydronium ions form in water", "Chloride stays dissolved", "Neutralisation gives salt", "Indicators change colour")
        // One known line drawn on each page.
        val scanned = file("lens.pdf").also { out ->
            val document = PdfDocument()
            lines.forEachIndexed { index, line ->
                val page = document.startPage(PdfDocument.PageInfo.Builder(595, 842, index + 1).create())
                page.canvas.drawColor(Color.WHITE)
                page.canvas.drawText(line, 40f, 120f, Paint().apply { textSize = 32f })
                document.finishPage(page)
            }
            out.outputStream().use { document.writeTo(it) }
            document.close()
        }
        try {
            pdfTool("Extract Text (OCR)", scanned)
            val made = created(1).single()
            val text = lines.joinToString("\n")
            // The recognised lines, one per page in page order, are joined by newlines and stored
            // both as the note's content and in its file.
            assertEquals(listOf("lens (OCR text)", "TEXT", text, text), listOf(made.title, made.fileType, made.content, File(made.filePath!!).readText()))
        } finally {
            gemini.stop()
            System.clearProperty(GeminiNetwork.BASE_URL_PROPERTY)
        }
    }

    @Test
    fun splitMakesOnePdfPerPage() {
        pdfTool("Split into PDFs")
        val made = created(3)
        // One output per page, numbered from 1.
        assertEquals(listOf("lens (page 1).pdf", "lens (page 2).pdf", "lens (page 3).pdf"), made.map { it.title })
        assertTrue(made.all { pages(it) == 1 })
    }

    // Energy.txt in Physics > Optics, sent to an AI sub-tab by the card's button, with the stand-ins up.
    private fun aiTool(button: String, run: (GeminiStandIn, LatexStandIn) -> Unit) {
        val gemini = GeminiStandIn(0, setOf("MY_GEMINI_API_KEY"))
        val latex = LatexStandIn(0)
        System.setProperty(GeminiNetwork.BASE_URL_PROPERTY, gemini.url)
        System.setProperty("studymate.latex.url", latex.url)
        try {
            val text = file("energy.txt").apply { writeText("Energy is conserved.\nE = mc^2") }
            val id = openChapter(note("Energy", "TEXT", text.path)).single().id
            // Only a button inside this note's card matches, which keeps, for example, the card's
            // Flashcards button apart from the Flashcards sub-tab.
            compose.onNode(hasText(button) and hasAnyAncestor(hasTestTag("note_entry_card_$id"))).performScrollTo().performClick()
            run(gemini, latex)
        } finally {
            gemini.stop()
            latex.stop()
            System.clearProperty(GeminiNetwork.BASE_URL_PROPERTY)
            System.clearProperty("studymate.latex.url")
        }
    }

    /**
     * Exactly one note must have this title; otherwise single throws.
     */
    private fun kept(title: String) = runBlocking { dao.getAllNotesDirect() }.single { it.title == title }

    @Test
    fun summaryIsShownAndKeptBesideTheNote() = aiTool("Summarize") { _, _ ->
        compose.onNodeWithText("Generate").performClick()
        // The summary puts the note's title first and joins its lines with a space.
        waitUntil { compose.onAllNodesWithText("Summary of Energy: Energy is conserved. E = mc^2").fetchSemanticsNodes().isNotEmpty() }
        val summary = kept("Energy (summary)")
        assertEquals(listOf("TEXT", "Optics", "Summary of Energy: Energy is conserved. E = mc^2"),
            listOf(summary.fileType, summary.chapter, File(summary.filePath!!).readText()))
    }

    @Test
    fun formulaBlocksShowAsImagesOrAsTextWhenNoImageComes() = aiTool("Formulas") { _, latex ->
        compose.onNodeWithText("Generate").performClick()
        // The formula shows as an image whose content description is the LaTeX wrapped in $$.
        // LatexStandIn records the formula without those delimiters.
        waitUntil { compose.onAllNodesWithContentDescription("$\$E = mc^2$\$").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf("E = mc^2"), latex.formulas)

        // With LatexStandIn stopped, the same block falls back to plain text.
        latex.stop()
        compose.onNodeWithText("Generate").performClick()
        waitUntil { compose.onAllNodesWithText("$\$E = mc^2$\$").fetchSemanticsNodes().isNotEmpty() }
        // Each Generate saves its own formula sheet, so the two runs leave two notes with the same
        // title.
        assertEquals(2, runBlocking { dao.getAllNotesDirect() }.count { it.title == "Energy (formula sheet)" })
    }

    @Test
    fun mindMapIsKeptShownAndExportedAsAnImage() = aiTool("Mind map") { _, _ ->
        compose.onNodeWithText("Generate mind map").performClick()
        waitUntil { compose.onAllNodesWithTag("mind_map_viewer").fetchSemanticsNodes().isNotEmpty() }
        // The mind map text has the note title as its root and each line as an indented "- "
        // child.
        assertEquals("Energy\n  - Energy is conserved.\n  - E = mc^2", kept("Energy (mind map)").content)
        val page = shadowOf(compose.activity.window.decorView.findWebView()!!).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("  - E = mc^2") && page.contains("diagram-wrapper"))

        val png = ByteArrayOutputStream()
        shadowOf(compose.activity.contentResolver).apply {
            setNextDatabaseIdForInserts(0)
            registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), png)
        }
        // Export image loads the map into a separate WebView that uses a
        // StudyMateViewModelRenderHtmlWebViewClient.
        compose.onNodeWithText("Export image").performClick()
        // Robolectric has no browser engine: the test plays its part for the export's WebView (its
        // performSuccessfulPageLoadClientCallbacks only takes effect for a later load).
        val export = compose.activity.window.decorView.findWebView { shadowOf(it).webViewClient is StudyMateViewModelRenderHtmlWebViewClient }!!
        shadowOf(export).webViewClient.onPageFinished(export, null)
        // Advances the main looper by 700 ms, so the export has asked for its JavaScript result
        // before the next line answers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        // The JavaScript answer is a JSON string holding width,height. "640,360" makes the saved
        // PNG 640 by 360.
        shadowOf(export).lastEvaluatedJavascriptCallback.onReceiveValue("\"640,360\"")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Mind map saved to Downloads/Energy (mind map).png" }
        val image = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size())
        assertEquals(640 to 360, image.width to image.height)
        // Once the export is done, its WebView is no longer in the window.
        assertNull(compose.activity.window.decorView.findWebView { it === export })
    }

    private fun generateQuiz(): List<QuizQuestion> {
        // Asks for 3 questions, and the quiz comes back as one MCQ, one MSQ and one INT.
        compose.onNodeWithText("Questions").performTextClearance()
        compose.onNodeWithText("Questions").performTextInput("3")
        compose.onNodeWithText("Generate quiz").performClick()
        waitUntil { compose.onAllNodesWithText("Energy Quiz").fetchSemanticsNodes().isNotEmpty() }
        val set = runBlocking { dao.getAllQuizSetsDirect() }.single()
        return runBlocking { dao.getQuizQuestionsForSet(set.id) }
    }

    @Test
    fun quizIsGeneratedTakenScoredAndReattempted() = aiTool("Quiz") { _, _ ->
        val setId = generateQuiz().map { it.quizSetId }.distinct().single()
        assertEquals(listOf("MCQ", "MSQ", "INT"), runBlocking { dao.getQuizQuestionsForSet(setId) }.map { it.questionType })
        compose.onNodeWithText("Energy Quiz").performClick()
        waitForText("Nothing at all")
        // Several nodes show this text; the first one is scrolled to and chosen.
        compose.onAllNodesWithText("Energy is conserved.")[0].performScrollTo().performClick()
        compose.onNodeWithText("Nothing at all").performScrollTo().performClick()
        compose.onNodeWithText("Answer 3").performScrollTo().performTextInput("3")
        compose.onNodeWithText("Submit").performScrollTo().performClick()
        // The MSQ pick is wrong, and the MCQ and INT answers are right: 2 of 3.
        waitForText("Score: 2 / 3")
        assertEquals(listOf("Energy is conserved." to true, "Nothing at all" to false, "3" to true),
            runBlocking { dao.getQuizQuestionsForSet(setId) }.map { it.userAnswer to it.isCorrect })

        compose.onNodeWithText("Close quiz").performScrollTo().performClick()
        compose.onNodeWithTag("reattempt_quiz_btn_$setId").performClick()
        // Reattempt resets every answer and verdict to null and opens the quiz again.
        waitUntil { runBlocking { dao.getQuizQuestionsForSet(setId) }.all { it.userAnswer == null && it.isCorrect == null } }
        waitForText("Submit")
    }

    @Test
    fun answerKeyIsWrittenAndQuizSetsAreDeleted() = aiTool("Quiz") { _, _ ->
        val setId = generateQuiz().first().quizSetId
        val key = ByteArrayOutputStream()
        shadowOf(compose.activity.contentResolver).apply {
            setNextDatabaseIdForInserts(0)
            registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), key)
        }
        compose.onNodeWithTag("download_quiz_answer_key_btn_$setId").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Successfully downloaded: Energy Quiz Answer Key.pdf to your Downloads folder!" }
        // The answer key for three questions fits on one page.
        Loader.loadPDF(key.toByteArray()).use { assertEquals(1, it.numberOfPages) }

        // A set with no questions, inserted directly, makes Reattempt report that none were found.
        val emptyId = runBlocking { dao.insertQuizSet(QuizSet(title = "Empty")) }.toInt()
        waitForText("Empty")
        compose.onNodeWithTag("reattempt_quiz_btn_$emptyId").performScrollTo().performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "No questions found for this quiz!" }

        compose.onNodeWithTag("delete_quiz_set_btn_$setId").performScrollTo().performClick()
        // Deleting the generated set also removes its questions, and only the Empty set remains.
        waitUntil { runBlocking { dao.getAllQuizSetsDirect() }.map { it.id } == listOf(emptyId) }
        assertTrue(runBlocking { dao.getAllQuizQuestionsDirect() }.isEmpty())
    }

    @Test
    fun flashcardDeckIsGeneratedStudiedAndDeleted() = aiTool("Flashcards") { _, _ ->
        compose.onNodeWithText("Cards").performTextClearance()
        compose.onNodeWithText("Cards").performTextInput("2")
        compose.onNodeWithText("Generate flashcards").performClick()
        waitUntil { compose.onAllNodesWithText("Energy Cards").fetchSemanticsNodes().isNotEmpty() }
        // The cards' answers are the note's lines, in order.
        assertEquals(listOf("Energy is conserved.", "E = mc^2"), runBlocking { dao.getAllFlashcardItemsDirect() }.map { it.answer })

        compose.onNodeWithText("Energy Cards").performClick()
        waitForText("What do the notes say? (card 1)")
        compose.onNodeWithText("Flip").performClick()
        compose.onNodeWithText("Energy is conserved.").assertExists()
        compose.onNodeWithText("Known").performClick()
        // Only the first card is marked known.
        waitUntil { runBlocking { dao.getAllFlashcardItemsDirect() }.map { it.isKnown } == listOf(true, false) }
        compose.onNodeWithText("Close deck").performClick()

        val deckId = runBlocking { dao.getAllFlashcardSetsDirect() }.single().id
        compose.onNodeWithTag("delete_flashcard_set_btn_$deckId").performClick()
        waitUntil { runBlocking { dao.getAllFlashcardItemsDirect() }.isEmpty() && runBlocking { dao.getAllFlashcardSetsDirect() }.isEmpty() }
    }
}
