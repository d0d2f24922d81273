/*
 * Sends a caller-supplied system prompt and the study material, plus any base64 images as inline
 * JPEG parts, to Gemini at temperature 0.2. It returns the text of the first part of the first
 * candidate. Unlike the quiz function, it passes the reply back unparsed.
 */
package com.example.ui

import com.example.data.GeminiContent
import com.example.data.GeminiGenerationConfig
import com.example.data.GeminiInlineData
import com.example.data.GeminiNetwork
import com.example.data.GeminiPart
import com.example.data.GeminiRequest

/**
 * Top-level function: calls Gemini to generate a formula sheet and key points.
 */
internal suspend fun requestFormulaSheet(
    apiKey: String,
    contentToExtract: String,
    base64Images: List<String>?,
    systemPrompt: String
): String {
    val parts = ArrayList<GeminiPart>()
    parts.add(GeminiPart(text = "Study/Textbook Material Content:\n$contentToExtract\n\nPlease compile a comprehensive Academic Formula Sheet and High-Yield Study Key Points guide from the material provided."))
    if (base64Images != null) {
        for (b64 in base64Images) {
            parts.add(GeminiPart(inlineData = GeminiInlineData("image/jpeg", b64)))
        }
    }
    val contents = listOf(
        GeminiContent(parts = listOf(GeminiPart(text = systemPrompt))),
        GeminiContent(parts = parts)
    )
    val request = GeminiRequest(
        contents = contents,
        generationConfig = GeminiGenerationConfig(temperature = 0.2f)
    )
    val response = GeminiNetwork.api.generateContent(apiKey, request)
    // A missing candidate, content, part or text throws instead of returning an empty string.
    return response.candidates?.firstOrNull()?.content?.parts?.firstOrNull()?.text
        ?: throw Exception("No formulas or key points could be extracted.")
}
