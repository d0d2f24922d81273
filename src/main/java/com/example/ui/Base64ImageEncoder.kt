package com.example.ui

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * Encodes a Bitmap as a JPEG (quality 70) and returns it as a Base64 string without line breaks.
 */
internal fun encodeBase64Image(imageBitmap: Bitmap): String {
    val stream = ByteArrayOutputStream()
    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream)
    // NO_WRAP omits line breaks, so the result is one unbroken string.
    return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
}
