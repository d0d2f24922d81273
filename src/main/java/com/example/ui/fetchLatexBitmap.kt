/*
 * Downloads a rendered PNG of a LaTeX expression, colored for a light or dark theme, and returns
 * it as a bitmap. The input is trimmed and unwrapped, URL-encoded into the request path, and
 * fetched over HttpURLConnection. Blank input, any exception or an undecodable response yields
 * null.
 */
package com.example.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

// Function to fetch LaTeX image dynamically from CodeCogs with bg/color matching
suspend fun fetchLatexBitmap(latexContent: String, isDark: Boolean): Bitmap? {
    return try {
        var clean = latexContent.trim()
        // Strip one pair of display-math delimiters, only when both ends match
        if (clean.startsWith("\$\$") && clean.endsWith("\$\$")) {
            clean = clean.removePrefix("\$\$").removeSuffix("\$\$").trim()
        } else if (clean.startsWith("\\[") && clean.endsWith("\\]")) {
            clean = clean.removePrefix("\\[").removeSuffix("\\]").trim()
        }
        
        if (clean.isEmpty()) return null
        
        // Spaces become %20 rather than +, while a literal plus is already %2B, so "a + b" yields
        // "a%20%2B%20b".
        val encoded = URLEncoder.encode(clean, "UTF-8").replace("+", "%20")
        val bg = if (isDark) "1E2124" else "FFFFFF"
        val color = if (isDark) "white" else "black"
        
        // A system property can override the host.
        val host = System.getProperty("studymate.latex.url", "https://latex.codecogs.com")
        val urlStr = "$host/png.image?\\dpi{200}\\bg{$bg}\\color{$color}%20$encoded"
        
        val url = URL(urlStr)
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 3000
        connection.readTimeout = 3000
        connection.useCaches = true
        connection.inputStream.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        Log.e("StudyMateVM", "Error downloading latex image from CodeCogs", e)
        null
    }
}
