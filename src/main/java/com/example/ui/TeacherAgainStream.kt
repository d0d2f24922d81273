/*
 * Streams a regenerated reply from GeminiNetwork into an existing chat message whose id is
 * geminiMsgId. Each chunk is appended to the caller's accumulator, and the message text is
 * replaced with everything received so far, at most once every 60 ms. Because the accumulator and
 * timestamp are Ref objects, the caller can read the final text after return. If no message with
 * that id exists yet, the updates match nothing.
 */
package com.example.ui

import com.example.data.GeminiContent
import com.example.data.GeminiGenerationConfig
import com.example.data.GeminiNetwork
import com.example.data.GeminiRequest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Streams a regenerated reply into the placeholder message, updating the chat at most once
 * every 60 ms. Throws if the stream produced no text.
 */
internal suspend fun teacherAgainStream(
    apiKey: String,
    requestContents: List<GeminiContent>,
    accumulatedResponse: Ref.ObjectRef<String>,
    lastUpdateMs: Ref.LongRef,
    viewModel: StudyMateViewModel,
    geminiMsgId: String
): Boolean {
    val fullRequest = GeminiRequest(
        contents = requestContents,
        generationConfig = GeminiGenerationConfig(
            temperature = 0.4f
        )
    )

    GeminiNetwork.streamGenerateContent(apiKey, fullRequest).collect { chunk ->
        accumulatedResponse.element = accumulatedResponse.element + chunk
        val now = System.currentTimeMillis()
        // With lastUpdateMs at 1000, a chunk at 1050 is only accumulated and one at 1061 updates
        // the chat, so the last chunks may never reach the message here.
        if (now - lastUpdateMs.element > 60L) {
            lastUpdateMs.element = now
            val text = accumulatedResponse.element
            withContext(Dispatchers.Main) {
                viewModel._chatHistory.value = viewModel._chatHistory.value.map { 
                    if (it.id == geminiMsgId) it.copy(text = text) else it 
                }
            }
        }
    }

    // An empty stream throws instead of returning false, so true is the only result.
    if (accumulatedResponse.element.isEmpty()) {
        throw Exception("Streaming did not return any text candidates")
    }

    return true
}
