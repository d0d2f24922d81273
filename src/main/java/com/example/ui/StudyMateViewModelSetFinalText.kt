/*
 * Overwrites the matching chat message's text with the complete response, leaving other messages,
 * or a history lacking that id, unchanged.
 */
package com.example.ui

class StudyMateViewModelSetFinalText(
    private val model: StudyMateViewModel,
    private val geminiMsgId: String,
    private val finalText: String
) {
    suspend operator fun invoke() {
        model._chatHistory.value = model._chatHistory.value.map {
            if (it.id == geminiMsgId) {
                it.copy(text = finalText)
            } else {
                it
            }
        }
    }
}
