/*
 * Saves text as a PDF named after the title, preferring a MediaStore Downloads entry and otherwise
 * writing a file in the app's external downloads directory. Both branches pass the output stream
 * to the view model's writeTextAsPdfToStream and then toast on the main thread. The writing runs
 * on the caller's dispatcher.
 */
package com.example.ui

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun writePdfToDownloads(
    model: StudyMateViewModel,
    context: Context,
    pdfTitle: String,
    textToWrite: String
) {
    val resolver = context.contentResolver
    val contentValues = android.content.ContentValues().apply {
        put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, "${pdfTitle}.pdf")
        put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
        // RELATIVE_PATH is only available from API 29 (Q).
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, android.os.Environment.DIRECTORY_DOWNLOADS)
        }
    }
    // Below Q the uri is null, so older devices always take the file branch; on Q and later, a
    // null insert result falls back too.
    val uri = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
        resolver.insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
    } else null

    if (uri != null) {
        try {
            // use closes the stream even when the PDF write throws.
            resolver.openOutputStream(uri)?.use { outputStream ->
                model.writeTextAsPdfToStream(context, pdfTitle, textToWrite, outputStream)
            }
        } catch (e: Exception) {
            // A failed write leaves no broken entry in Downloads.
            resolver.delete(uri, null, null)
            // The exception is rethrown, so the success toast is skipped.
            throw e
        }
        // Toasts must be shown on the main thread, hence the switch.
        withContext(Dispatchers.Main) {
            showDownloadSuccessToast(context, pdfTitle)
        }
    } else {
        // No MediaStore entry: write into the app-specific downloads directory instead.
        val targetFile = java.io.File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "${pdfTitle}.pdf")
        // Any existing file of the same name is truncated and overwritten.
        targetFile.outputStream().use { outputStream ->
            model.writeTextAsPdfToStream(context, pdfTitle, textToWrite, outputStream)
        }
        // Reports the full path, since this file lies outside the shared Downloads folder.
        withContext(Dispatchers.Main) {
            showSavedPathToast(context, targetFile)
        }
    }
}
