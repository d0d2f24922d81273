package com.example.ui

import android.graphics.Bitmap
import android.util.Base64

import java.io.ByteArrayOutputStream

// Helper to encode bitmap as JPEG to base64
fun encodeBitmapBase64(bitmap: Bitmap): String {
    val outputStream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
    val bytes = outputStream.toByteArray()
    // NO_WRAP omits line breaks, so the result is one continuous string.
    return Base64.encodeToString(bytes, Base64.NO_WRAP)
}
