/*
 * Builds a full backup of the study data as one ZIP: a JSON document gathered from
 * SharedPreferences and every DAO table, plus the raw files attached to notes. The JSON is first
 * written to a cache file and streamed in as the first ZIP entry, and each existing note file
 * follows under files/. The finished ZIP is copied into the shared Downloads collection through
 * MediaStore on Android Q and later, or into the app's own external Downloads directory before
 * that. Every path ends by calling notifySaved, notifyFallback or notifyFailed on the Main
 * dispatcher.
 */
package com.example.ui

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Exceptions from any step below, including the one rethrown after a failed MediaStore write, are
 * caught at the bottom. They are logged and reported through notifyFailed instead of propagating
 * to the caller.
 */
suspend fun StudyMateViewModel.exportBackup(context: Context) {
    try {
        val rootJson = JSONObject()
        // version marks the JSON layout below as 1. export_time and the ZIP file name read the
        // clock separately, so the two millisecond values can differ slightly.
        rootJson.put("version", 1)
        rootJson.put("export_time", System.currentTimeMillis())

        // 1. SharedPreferences; the zip lands in the shared Downloads folder, so no password or API key goes in
        val prefJson = JSONObject()
        prefJson.put("user_name", prefs.getString("user_name", ""))
        prefJson.put("user_email", prefs.getString("user_email", ""))
        prefJson.put("user_registered_email", prefs.getString("user_registered_email", ""))
        prefJson.put("chat_api_provider", prefs.getString("chat_api_provider", "Google Gemini"))
        prefJson.put("openrouter_model_id", prefs.getString("openrouter_model_id", "google/gemini-2.0-flash-001"))
        prefJson.put("selected_gemini_model", prefs.getString("selected_gemini_model", "gemini-3.5-flash"))

        val subjectsArr = JSONArray()
        // A missing key yields an empty array because of the emptySet default. A string set
        // carries no ordering guarantee, so the array order may vary between exports.
        prefs.getStringSet("subjects", emptySet())?.forEach { subjectsArr.put(it) }
        prefJson.put("subjects", subjectsArr)

        val chaptersArr = JSONArray()
        prefs.getStringSet("chapters", emptySet())?.forEach { chaptersArr.put(it) }
        prefJson.put("chapters", chaptersArr)

        val chatHistoryArr = JSONArray()
        prefs.getStringSet("saved_chat_history_v3", emptySet())?.forEach { chatHistoryArr.put(it) }
        prefJson.put("saved_chat_history_v3", chatHistoryArr)
        rootJson.put("shared_prefs", prefJson)

        // 2. Notes
        val allNotes = dao.getAllNotesDirect()
        val notesArr = JSONArray()
        
        for (note in allNotes) {
            val nJson = JSONObject()
            nJson.put("id", note.id)
            nJson.put("title", note.title)
            nJson.put("content", note.content)
            nJson.put("fileType", note.fileType)
            // Get file name if filePath exists
            val name = note.filePath?.let { File(it).name }
            nJson.put("filePath", name)
            nJson.put("subject", note.subject)
            nJson.put("chapter", note.chapter)
            nJson.put("createdAt", note.createdAt)
            notesArr.put(nJson)
        }
        rootJson.put("notes", notesArr)

        // 3. Flashcards Sets & Items
        val sets = dao.getAllFlashcardSetsDirect()
        val setsArr = JSONArray()
        for (set in sets) {
            val s = JSONObject()
            s.put("id", set.id)
            s.put("title", set.title)
            s.put("createdAt", set.createdAt)
            setsArr.put(s)
        }
        rootJson.put("flashcard_sets", setsArr)

        val allFlashcards = dao.getAllFlashcardItemsDirect()
        val fItemsArr = JSONArray()
        for (f in allFlashcards) {
            val fJson = JSONObject()
            fJson.put("id", f.id)
            fJson.put("setId", f.setId)
            fJson.put("question", f.question)
            fJson.put("answer", f.answer)
            fJson.put("isKnown", f.isKnown)
            fItemsArr.put(fJson)
        }
        rootJson.put("flashcard_items", fItemsArr)

        // 4. Quiz Sets & Questions
        val qSets = dao.getAllQuizSetsDirect()
        val qSetsArr = JSONArray()
        for (qs in qSets) {
            val qsj = JSONObject()
            qsj.put("id", qs.id)
            qsj.put("title", qs.title)
            qsj.put("createdAt", qs.createdAt)
            qSetsArr.put(qsj)
        }
        rootJson.put("quiz_sets", qSetsArr)

        val allQuiz = dao.getAllQuizQuestionsDirect()
        val qItemsArr = JSONArray()
        for (q in allQuiz) {
            val qj = JSONObject()
            qj.put("id", q.id)
            qj.put("quizSetId", q.quizSetId)
            qj.put("question", q.question)
            qj.put("optionsString", q.optionsString)
            qj.put("correctAnswer", q.correctAnswer)
            // A null answer and result are written as an empty string and false. Passing null to
            // put would drop the key, so this keeps both keys on every question object.
            qj.put("userAnswer", q.userAnswer ?: "")
            qj.put("isCorrect", q.isCorrect ?: false)
            qItemsArr.put(qj)
        }
        rootJson.put("quiz_questions", qItemsArr)

        // 5. Study Events
        val events = dao.getAllStudyEventsDirect()
        val eventsArr = JSONArray()
        for (ev in events) {
            val ej = JSONObject()
            ej.put("id", ev.id)
            ej.put("subject", ev.subject)
            ej.put("studyTimeMillis", ev.studyTimeMillis)
            ej.put("isCompleted", ev.isCompleted)
            ej.put("notified", ev.notified)
            eventsArr.put(ej)
        }
        rootJson.put("study_events", eventsArr)

        // 6. Tasks
        val tasks = dao.getAllTasksDirect()
        val tasksArr = JSONArray()
        for (t in tasks) {
            val tj = JSONObject()
            tj.put("id", t.id)
            tj.put("title", t.title)
            tj.put("isCompleted", t.isCompleted)
            tj.put("createdAt", t.createdAt)
            tasksArr.put(tj)
        }
        rootJson.put("tasks", tasksArr)

        // 7. Study Progress
        val progress = dao.getAllStudyProgressDirect()
        val progArr = JSONArray()
        for (p in progress) {
            val pj = JSONObject()
            pj.put("dateString", p.dateString)
            pj.put("countCompleted", p.countCompleted)
            progArr.put(pj)
        }
        rootJson.put("study_progress", progArr)

        // 8. API Keys, without their secret values
        val apiKeys = dao.getAllApiKeysDirect()
        val keysArr = JSONArray()
        for (key in apiKeys) {
            val kj = JSONObject()
            kj.put("id", key.id)
            kj.put("label", key.label)
            kj.put("isWorking", key.isWorking)
            kj.put("addedAt", key.addedAt)
            keysArr.put(kj)
        }
        rootJson.put("api_keys", keysArr)

        // --- Pack metadata and note files into a ZIP ---
        val tempJsonFile = File(context.cacheDir, "backup_metadata.json")
        // toString(4) pretty-prints the JSON with four-space indents. The cache copy exists only
        // to be streamed into the ZIP and is deleted once the archive is closed.
        tempJsonFile.writeText(rootJson.toString(4))

        val fileName = "studymate_backup_${System.currentTimeMillis()}.zip"
        val tempZipFile = File(context.cacheDir, fileName)
        
        // use closes the ZipOutputStream before the ZIP is copied out, which writes the archive's
        // central directory. Copying the file while the stream was still open would give an
        // incomplete archive.
        ZipOutputStream(FileOutputStream(tempZipFile)).use { zos ->
            zos.putNextEntry(ZipEntry("backup_metadata.json"))
            tempJsonFile.inputStream().use { fis ->
                fis.copyTo(zos)
            }
            zos.closeEntry()
            
            // Add file resources
            for (note in dao.getAllNotesDirect()) {
                val path = note.filePath
                if (path.isNullOrBlank()) continue
                val f = File(path)
                if (f.exists() && f.isFile) {
                    zos.putNextEntry(ZipEntry("files/${f.name}"))
                    f.inputStream().use { fis ->
                        fis.copyTo(zos)
                    }
                    zos.closeEntry()
                }
            }
        }
        
        tempJsonFile.delete()

        // --- Save into Downloads ---
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "application/zip")
            // RELATIVE_PATH is only set from Q on. Below Q the values are still built but never
            // used, because destUri stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }
        }

        val resolver = context.contentResolver
        var destUri: Uri? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            destUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
        }

        if (destUri != null) {
            try {
                // The cached ZIP is streamed into the MediaStore entry, and both streams are
                // closed by use even if the copy throws.
                resolver.openOutputStream(destUri)?.use { outStream ->
                    tempZipFile.inputStream().use { inStream ->
                        inStream.copyTo(outStream)
                    }
                }
            } catch (e: Exception) {
                // A failed write leaves no broken entry in Downloads.
                resolver.delete(destUri, null, null)
                // Rethrowing after removing the entry hands the error to the outer catch, so it is
                // logged and reported like any other failure.
                throw e
            }
        } else {
            // Fallback when the MediaStore insert is unavailable
            val targetDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val destFile = File(targetDir, fileName)
            tempZipFile.copyTo(destFile, overwrite = true)
            tempZipFile.delete()
            withContext(Dispatchers.Main) {
                notifyFallback(context, destFile)
            }
            return
        }
        
        // This is reached only after the MediaStore branch, where the copy into Downloads has
        // completed, so the cache copy is no longer needed.
        tempZipFile.delete()

        withContext(Dispatchers.Main) {
            notifySaved(context)
        }
    } catch (e: Exception) {
        // The stack trace is logged under the StudyMateVM tag before the user-facing failure
        // notice is posted on the main thread.
        Log.e("StudyMateVM", "Error exporting backup", e)
        withContext(Dispatchers.Main) {
            notifyFailed(context, e)
        }
    }
}
