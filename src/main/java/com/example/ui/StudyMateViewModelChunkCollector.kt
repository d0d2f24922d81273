/*
 * Collects streamed text pieces into an accumulator shared with the caller, and copies the running
 * text into the chat message with the given id.
 */
package com.example.ui

import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class StudyMateViewModelChunkCollector(
    private val accumulatedResponse: kotlin.jvm.internal.Ref.ObjectRef<String>,
    private val lastUpdateMs: kotlin.jvm.internal.Ref.LongRef,
    private val model: StudyMateViewModel,
    private val geminiMsgId: String
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        accumulatedResponse.element += value
        val now = System.currentTimeMillis()
        // Throttle UI updates to at most one every 60 ms
        if (now - lastUpdateMs.element > 60) {
            lastUpdateMs.element = now
            // The text is copied before switching to the main dispatcher, so the update shows the
            // text as of this piece; pieces inside the window appear only with a later update or a
            // final write.
            val currentText = accumulatedResponse.element
            withContext(kotlinx.coroutines.Dispatchers.Main) {
                model._chatHistory.value = model._chatHistory.value.map { msg ->
                    if (msg.id == geminiMsgId) msg.copy(text = currentText) else msg
                }
            }
        }
    }
}
