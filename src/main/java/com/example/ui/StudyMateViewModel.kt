package com.example.ui

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.NoteEntry
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StudyMateViewModel : ViewModel() {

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

    private fun showFileMissing(context: Context) {}
    /**
     * Receives either the display name (String) or the written File.
     */
    private fun showExportSuccess(context: Context, obj: Any) {}
    private fun showExportError(context: Context, e: Exception) {}
    suspend fun writeTextAsPdfToStream(context: Context, title: String, text: String, stream: java.io.OutputStream, isDarkTheme: Boolean) {}
}
