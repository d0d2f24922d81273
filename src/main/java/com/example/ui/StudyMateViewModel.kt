package com.example.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.NoteEntry
import com.example.data.StudyEvent
import com.example.data.StudyMateDao
import com.example.data.StudyProgress
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StudyMateViewModel(application: Application) : AndroidViewModel(application) {

    val dao: StudyMateDao = AppDatabase.getInstance(application).studyMateDao()
    val prefs: SharedPreferences = application.getSharedPreferences("studymate_prefs", Context.MODE_PRIVATE)

    // Folders: subjects by name, chapters as "subject::chapter"
    val subjects = mutableStateOf(prefs.getStringSet("subjects", emptySet())!!.sorted())
    val chapters = mutableStateOf(prefs.getStringSet("chapters", emptySet())!!.sorted())

    val selectedSubTab = mutableStateOf("Notes")
    val attachedFileForGeneration = mutableStateOf<NoteEntry?>(null)
    val summarizerActiveMode = mutableStateOf("SUMMARIZER")
    val apiErrorFeedback = mutableStateOf<String?>(null)
    val dictionarySearchState = mutableStateOf<DictionarySearchState>(DictionarySearchState.Idle)

    /** The PDF tool a PDF note's menu asked for ("COMPRESS", "CROP", "MERGE", "OCR", "SPLIT"), with its note. */
    val pdfToolRequest = mutableStateOf<Pair<String, NoteEntry>?>(null)

    val _chatHistory = MutableStateFlow(loadChatHistory())

    // The history is a string set, so each message keeps its position beside its fields.
    fun saveChatHistory(list: List<ChatMessage>) {
        val set = list.mapIndexed { index, msg ->
            JSONObject().put("index", index).put("id", msg.id).put("sender", msg.sender).put("text", msg.text).toString()
        }.toSet()
        prefs.edit().putStringSet("saved_chat_history_v3", set).apply()
    }

    private fun loadChatHistory(): List<ChatMessage> =
        prefs.getStringSet("saved_chat_history_v3", emptySet())!!.map { JSONObject(it) }
            .sortedBy { it.getInt("index") }
            .map { ChatMessage(it.getString("id"), it.getString("sender"), it.getString("text")) }

    fun announceMessage(text: String) {
        Toast.makeText(getApplication(), text, Toast.LENGTH_SHORT).show()
    }

    private fun chapterKey(subject: String, chapter: String) = "$subject::$chapter"

    private fun saveFolders(newSubjects: Collection<String>, newChapters: Collection<String>) {
        prefs.edit().putStringSet("subjects", newSubjects.toSet()).putStringSet("chapters", newChapters.toSet()).apply()
        subjects.value = newSubjects.distinct().sorted()
        chapters.value = newChapters.distinct().sorted()
    }

    fun chaptersOf(subject: String): List<String> =
        chapters.value.filter { it.startsWith("$subject::") }.map { it.removePrefix("$subject::") }

    fun addSubject(name: String) {
        if (name.isNotBlank()) saveFolders(subjects.value + name.trim(), chapters.value)
    }

    fun addChapter(subject: String, name: String) {
        if (name.isNotBlank()) saveFolders(subjects.value, chapters.value + chapterKey(subject, name.trim()))
    }

    // Notes follow their renamed subject.
    fun renameSubject(oldName: String, newName: String) {
        if (newName.isBlank() || newName == oldName) return
        saveFolders(
            subjects.value.map { if (it == oldName) newName.trim() else it },
            chapters.value.map { if (it.startsWith("$oldName::")) chapterKey(newName.trim(), it.removePrefix("$oldName::")) else it }
        )
        viewModelScope.launch {
            dao.getAllNotesDirect().filter { it.subject == oldName }.forEach { dao.updateNote(it.copy(subject = newName.trim())) }
        }
    }

    fun deleteSubject(subject: String) {
        saveFolders(subjects.value - subject, chapters.value.filterNot { it.startsWith("$subject::") })
        viewModelScope.launch {
            dao.getAllNotesDirect().filter { it.subject == subject }.forEach { deleteNoteEntry(it) }
        }
    }

    fun renameChapter(subject: String, oldName: String, newName: String) {
        if (newName.isBlank() || newName == oldName) return
        saveFolders(subjects.value, chapters.value.map { if (it == chapterKey(subject, oldName)) chapterKey(subject, newName.trim()) else it })
        viewModelScope.launch {
            dao.getAllNotesDirect().filter { it.subject == subject && it.chapter == oldName }
                .forEach { dao.updateNote(it.copy(chapter = newName.trim())) }
        }
    }

    // Removes the chapter folder with its notes and their files.
    fun deleteChapter(subject: String, chapter: String) {
        saveFolders(subjects.value, chapters.value - chapterKey(subject, chapter))
        viewModelScope.launch {
            dao.getAllNotesDirect().filter { it.subject == subject && it.chapter == chapter }.forEach { deleteNoteEntry(it) }
        }
    }

    fun renameNote(note: NoteEntry, newTitle: String) {
        if (newTitle.isBlank()) return
        viewModelScope.launch { dao.updateNote(note.copy(title = newTitle.trim())) }
    }

    fun moveNote(note: NoteEntry, subject: String, chapter: String) {
        viewModelScope.launch { dao.updateNote(note.copy(subject = subject, chapter = chapter)) }
    }

    // A saved dictionary word
    fun deleteNote(note: NoteEntry) {
        viewModelScope.launch {
            dao.deleteNote(note)
            showRemovedFromDictionaryNotes()
        }
    }

    fun deleteFlashcardSet(id: Int) {
        viewModelScope.launch {
            dao.deleteFlashcardItemsForSet(id)
            dao.deleteFlashcardSet(id)
        }
    }

    fun removeCustomApiKey(id: Int) {
        viewModelScope.launch { dao.deleteApiKey(id) }
    }

    // Marks the event done and counts it in today's study_progress row.
    fun completeStudyEvent(id: Int, subject: String) {
        viewModelScope.launch {
            dao.markStudyEventCompleted(id)
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            val count = dao.getStudyProgress(today)?.countCompleted ?: 0
            dao.insertStudyProgress(StudyProgress(today, count + 1))
            announceMessage("Completed study session: $subject")
        }
    }

    fun removeStudyEvent(event: StudyEvent) {
        viewModelScope.launch { dao.deleteStudyEvent(event) }
    }

    fun notifyFallback(context: Context, file: File) {
        Toast.makeText(context, "Backup saved to ${file.absolutePath}", Toast.LENGTH_LONG).show()
    }

    fun notifySaved(context: Context) {
        Toast.makeText(context, "Backup saved to your Downloads folder", Toast.LENGTH_LONG).show()
    }

    fun notifyFailed(context: Context, e: Exception) {
        Toast.makeText(context, "Backup failed: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
    }

    // Download handler
    // Copies the note file into the public downloads directory, or writes text notes out as a PDF
    fun downloadNoteFile(note: NoteEntry, context: Context, isDarkTheme: Boolean) {
        viewModelScope.launch {
            val fileToSave = note.filePath?.let { File(it) }
            val isTextBased = note.fileType == "TEXT"
            // Non-text notes are copied byte for byte, so the text is read only for text notes.
            val content = if (isTextBased) {
                if (fileToSave != null && fileToSave.exists()) {
                    fileToSave.readText()
                } else {
                    note.content
                }
            } else ""
            
            // Only non-text notes need the file on disk. Text notes fall back to the stored
            // content, so they always reach the export.
            if (!isTextBased && (fileToSave == null || !fileToSave.exists())) {
                withContext(Dispatchers.Main) {
                    showFileMissing(context)
                }
                return@launch
            }

            try {
                val exportFileName = if (isTextBased) {
                    val safeTitle = note.title.lowercase()
                    // The check ignores case but keeps the title's own casing. "Notes.PDF" stays
                    // as it is, and "Notes" becomes "Notes.pdf".
                    if (safeTitle.endsWith(".pdf")) note.title else "${note.title}.pdf"
                } else {
                    note.title
                }

                // RELATIVE_PATH and MediaStore.Downloads exist only from Android Q onward. Older
                // versions go straight to the app directory.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    val resolver = context.contentResolver
                    val contentValues = android.content.ContentValues().apply {
                        put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, exportFileName)
                        when {
                            // Text notes are written out as PDF, so they share the PDF MIME type.
                            isTextBased || note.fileType == "PDF" -> {
                                put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                            }
                            note.fileType == "IMAGE" -> put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                            else -> put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "text/plain")
                        }
                        put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, android.os.Environment.DIRECTORY_DOWNLOADS)
                    }
                    val uri = resolver.insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                    // When insert returns null, the code falls through to the app-specific
                    // directory below.
                    if (uri != null) {
                        resolver.openOutputStream(uri)?.use { outputStream ->
                            if (isTextBased) {
                                writeTextAsPdfToStream(context, note.title, content, outputStream, isDarkTheme)
                            } else {
                                // Not null here: a non-text note without an existing file already
                                // returned before the try block.
                                fileToSave!!.inputStream().use { it.copyTo(outputStream) }
                            }
                        }
                        withContext(Dispatchers.Main) {
                            showExportSuccess(context, exportFileName)
                        }
                        // Returning here keeps the fallback from writing a second copy.
                        return@launch
                    }
                }

                // Fallback to the app's own downloads directory when MediaStore is unavailable
                val externalStorage = context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS)
                val targetOutputFile = File(externalStorage, exportFileName)
                
                targetOutputFile.outputStream().use { outputStream ->
                    if (isTextBased) {
                        writeTextAsPdfToStream(context, note.title, content, outputStream, isDarkTheme)
                    } else {
                        fileToSave!!.inputStream().use { it.copyTo(outputStream) }
                    }
                }

                withContext(Dispatchers.Main) {
                    showExportSuccess(context, targetOutputFile)
                }
            } catch (e: Exception) {
                Log.e("StudyMateVM", "Error exporting note as PDF", e)
                withContext(Dispatchers.Main) {
                    showExportError(context, e)
                }
            }
        }
    }

    private fun showFileMissing(context: Context) {
        Toast.makeText(context, "File not found on this device", Toast.LENGTH_SHORT).show()
    }
    /**
     * Receives either the display name (String) or the written File.
     */
    private fun showExportSuccess(context: Context, obj: Any) {
        if (obj is File) {
            showSavedPathToast(context, obj)
        } else {
            Toast.makeText(context, "Saved $obj to your Downloads folder", Toast.LENGTH_LONG).show()
        }
    }
    private fun showExportError(context: Context, e: Exception) {
        downloadNoteFailureToast(context, e)
    }

    // A4 pages: the title, then the text wrapped to the page width, with new pages as needed.
    suspend fun writeTextAsPdfToStream(context: Context, title: String, text: String, stream: java.io.OutputStream, isDarkTheme: Boolean = false) {
        withContext(Dispatchers.IO) {
            val pageWidth = 595
            val pageHeight = 842
            val margin = 40f
            val background = if (isDarkTheme) Color.rgb(0x12, 0x12, 0x12) else Color.WHITE
            val ink = if (isDarkTheme) Color.WHITE else Color.BLACK
            val titlePaint = Paint().apply { color = ink; textSize = 18f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true }
            val bodyPaint = Paint().apply { color = ink; textSize = 12f; isAntiAlias = true }
            val lineHeight = 16f
            val maxWidth = pageWidth - 2 * margin

            val lines = mutableListOf<String>()
            for (paragraph in text.split("\n")) {
                var rest = paragraph
                if (rest.isEmpty()) lines.add("")
                while (rest.isNotEmpty()) {
                    var count = bodyPaint.breakText(rest, true, maxWidth, null)
                    // Break at the last space that fits, unless the word alone is wider than the page.
                    val space = rest.lastIndexOf(' ', count - 1)
                    if (count < rest.length && space > 0) count = space + 1
                    lines.add(rest.substring(0, count).trimEnd())
                    rest = rest.substring(count)
                }
            }

            val document = PdfDocument()
            try {
                var pageNumber = 1
                var page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create())
                page.canvas.drawColor(background)
                page.canvas.drawText(title, margin, margin + 18f, titlePaint)
                var y = margin + 18f + 2 * lineHeight
                for (line in lines) {
                    if (y > pageHeight - margin) {
                        document.finishPage(page)
                        pageNumber++
                        page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create())
                        page.canvas.drawColor(background)
                        y = margin + lineHeight
                    }
                    page.canvas.drawText(line, margin, y, bodyPaint)
                    y += lineHeight
                }
                document.finishPage(page)
                document.writeTo(stream)
            } finally {
                document.close()
            }
        }
    }
}
