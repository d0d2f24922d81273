/*
 * Renders one page of a PDF file into a bitmap and publishes it through Compose state; any
 * exception sets an error flag instead of propagating.
 */
package com.example.ui

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.compose.runtime.MutableState
import java.io.File

fun renderPdfPage(
    pdfPath: String,
    pageIndex: Int,
    bitmapState: MutableState<Bitmap?>,
    renderErrorState: MutableState<Boolean>
) {
    try {
        val file = File(pdfPath)
        // A missing file returns silently, leaving both states untouched.
        if (!file.exists()) return

        val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        fd.use { descriptor ->
            val renderer = PdfRenderer(descriptor)
            renderer.use { rendererInstance ->
                if (pageIndex < rendererInstance.pageCount) {
                    val page = rendererInstance.openPage(pageIndex)
                    page.use {
                        // The bitmap takes the page's reported width and height in full ARGB
                        // color.
                        val bmp = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                        it.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        bitmapState.value = bmp
                    }
                }
            }
        }
    } catch (e: Exception) {
        Log.e("PdfRenderer", "Error rendering page $pageIndex", e)
        renderErrorState.value = true
    }
}
