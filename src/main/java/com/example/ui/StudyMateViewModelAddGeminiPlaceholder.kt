/*
 * Appends an empty Gemini chat message under the given id, which later streamed updates fill.
 */
package com.example.ui

class StudyMateViewModelAddGeminiPlaceholder(
    private val model: StudyMateViewModel,
    private val geminiMsgId: String
) {
    suspend operator fun invoke() {
        model._chatHistory.value = model._chatHistory.value + ChatMessage(id = geminiMsgId, sender = "Gemini", text = "")
    }
}
