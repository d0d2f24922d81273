package com.example.ui

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects streamed text chunks and writes the accumulated text into the placeholder message,
 * updating the chat at most once every 60 ms.
 */
internal class TeacherAgainChunkCollector(
    private val accumulatedResponse: Ref.ObjectRef<String>,
    private val lastUpdateMs: Ref.LongRef,
    private val viewModel: StudyMateViewModel,
    private val geminiMsgId: String
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        accumulatedResponse.element = accumulatedResponse.element + value
        val now = System.currentTimeMillis()
        // Chunks arriving within 60 ms of the last update only accumulate; they appear with a
        // later chunk's update.
        if (now - lastUpdateMs.element > 60L) {
            lastUpdateMs.element = now
            // Snapshot the text before switching to Main, so the write uses a fixed value.
            val currentText = accumulatedResponse.element
            withContext(Dispatchers.Main) {
                // Only the matching id changes; an unknown id leaves the list unchanged.
                viewModel._chatHistory.value = viewModel._chatHistory.value.map { 
                    if (it.id == geminiMsgId) it.copy(text = currentText) else it 
                }
            }
        }
    }
}
