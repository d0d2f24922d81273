/*
 * Stand-in for Android's PDF writer under Robolectric, which has no native PDF engine: a shadow of
 * android.graphics.pdf.PdfDocument that gives each page a bitmap canvas and hands the finished
 * pages to Apache PDFBox, which writes a real PDF (one page image per page). Enabled for the tests
 * and the start through src/test/resources/robolectric.properties.
 */
package com.example.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val document = PDDocument()
    private var pageBitmap: Bitmap? = null

    @Implementation
    protected fun __constructor__() {
    }

    @Implementation
    protected fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        // Android throws IllegalStateException when a page is still open, but this stub starts the
        // new page anyway and drops the unfinished one.
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888)
        pageBitmap = bitmap
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo)
        )
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        // The page argument goes unchecked, unlike Android, and the drawing is stored as one
        // lossless image rather than as vector content.
        val bitmap = checkNotNull(pageBitmap) { "no page started" }
        val pdfPage = PDPage(PDRectangle(bitmap.width.toFloat(), bitmap.height.toFloat()))
        document.addPage(pdfPage)
        val image = LosslessFactory.createFromImage(document, bitmap.toBufferedImage())
        PDPageContentStream(document, pdfPage).use { it.drawImage(image, 0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()) }
        pageBitmap = null
    }

    @Implementation
    protected fun writeTo(out: OutputStream) {
        document.save(out)
    }

    @Implementation
    protected fun close() {
        document.close()
    }
}

internal fun Bitmap.toBufferedImage(): BufferedImage {
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    return BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, width, height, pixels, 0, width) }
}
