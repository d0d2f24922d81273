/*
 * Renders up to maxPages leading pages of a PDF file as JPEGs and returns each one as a Base64
 * string with no line breaks. Page width and JPEG quality both step down as the number of
 * processed pages grows. A page that fails to render is logged and skipped, so the list can be
 * shorter than the page count. A null path or a missing file gives an empty list, and a failure
 * while opening the file is logged and also gives an empty list.
 */
package com.example.ui

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Base64
import android.util.Log

import java.io.ByteArrayOutputStream
import java.io.File

internal fun StudyMateViewModel.renderPdfPagesToBase64(pdfPath: String?, maxPages: Int): List<String> {
    val list = mutableListOf<String>()
    if (pdfPath == null) return list
    try {
        val file = File(pdfPath)
        if (file.exists()) {
            val fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            // If the renderer cannot be built, the descriptor is closed before the exception is
            // rethrown to the outer catch.
            val renderer = try { PdfRenderer(fileDescriptor) } catch (e: Exception) { fileDescriptor.close(); throw e }
            val pageCount = renderer.pageCount
            // A maxPages of zero or less gives an empty range, so no pages are processed.
            val pagesToProcess = (0 until minOf(pageCount, maxPages)).toList()
            val pagesToProcessCount = pagesToProcess.size

            // Ten pages, for example, fall in the <= 20 band, which gives a width of 600 pixels
            // and a quality of 45.
            val targetWidth = when {
                pagesToProcessCount <= 3  -> 900
                pagesToProcessCount <= 8  -> 750
                pagesToProcessCount <= 20 -> 600
                pagesToProcessCount <= 50 -> 480
                else                      -> 360
            }
            val jpegQuality = when {
                pagesToProcessCount <= 3  -> 65
                pagesToProcessCount <= 8  -> 55
                pagesToProcessCount <= 20 -> 45
                pagesToProcessCount <= 50 -> 35
                else                      -> 25
            }

            for (i in pagesToProcess) {
                try {
                    // The page is closed even when its rendering fails, so later pages can open.
                    val bitmap = renderer.openPage(i).use { page ->
                        val w = if (page.width > targetWidth) targetWidth else page.width
                        // Height keeps the page's aspect ratio, so a 1200 by 1600 page with a
                        // target of 900 becomes 900 by 1200. Pages narrower than the target keep
                        // their own size.
                        val h = (page.height.toFloat() * (w.toFloat() / page.width.toFloat())).toInt()

                        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
                            page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        }
                    }
                    
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, stream)
                    // The bitmap is recycled right after compression, so its pixels are released
                    // before the next page is rendered.
                    bitmap.recycle()
                    
                    val encoded = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
                    list.add(encoded)
                } catch (e: Exception) {
                    Log.e("StudyMateVM", "Error rendering PDF page $i", e)
                }
            }
            renderer.close()
            fileDescriptor.close()
        }
    } catch (e: Exception) {
        Log.e("StudyMateVM", "Error rendering PDF pages to Base64", e)
    }
    return list
}
