/*
 * Sends one streaming generation request with the given API key and a temperature of 0.4. Each
 * chunk is appended to an accumulator shared with the caller. The running text is pushed into the
 * chat message with the given id at most once per 60 ms window. Returns true once any text has
 * accumulated and throws otherwise.
 */
package com.example.ui

import com.example.data.GeminiContent
import com.example.data.GeminiGenerationConfig
import com.example.data.GeminiNetwork
import com.example.data.GeminiRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StudyMateViewModelStreamRequest(
    private val requestContents: List<GeminiContent>,
    private val accumulatedResponse: kotlin.jvm.internal.Ref.ObjectRef<String>,
    private val lastUpdateMs: kotlin.jvm.internal.Ref.LongRef,
    private val model: StudyMateViewModel,
    private val geminiMsgId: String
) {
    suspend operator fun invoke(apiKey: String): Boolean {
        val request = GeminiRequest(
            contents = requestContents,
            generationConfig = GeminiGenerationConfig(temperature = 0.4f)
        )
        GeminiNetwork.streamGenerateContent(apiKey, request).collect { chunk ->
            accumulatedResponse.element += chunk
            val now = System.currentTimeMillis()
            // Throttle UI updates to at most one every 60 ms
            if (now - lastUpdateMs.element > 60) {
                lastUpdateMs.element = now
                val currentText = accumulatedResponse.element
                withContext(Dispatchers.Main) {
                    model._chatHistory.value = model._chatHistory.value.map { msg ->
                        if (msg.id == geminiMsgId) msg.copy(text = currentText) else msg
                    }
                }
            }
        }

        // Nothing here clears the accumulator, so text already in it from earlier use of the same
        // ref also makes this call succeed.
        if (accumulatedResponse.element.isNotEmpty()) {
            return true
        } else {
            throw Exception("Streaming did not return any text candidates")
        }
    }
}
