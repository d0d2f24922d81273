package com.example.ui

/**
 * Appends an empty Gemini message with the given id as a placeholder for the streamed reply.
 */
internal fun teacherAgainPlaceholderUpdate(viewModel: StudyMateViewModel, geminiMsgId: String) {
    // Empty text marks this as the placeholder that the error update replaces.
    viewModel._chatHistory.value = viewModel._chatHistory.value + ChatMessage(geminiMsgId, "Gemini", "")
}
