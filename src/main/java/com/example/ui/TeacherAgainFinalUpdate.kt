package com.example.ui

/**
 * Sets the final text of the Gemini message with the given id.
 */
internal fun teacherAgainFinalUpdate(viewModel: StudyMateViewModel, geminiMsgId: String, finalText: String) {
    // Writes the full text, including chunks the 60 ms throttle held back.
    viewModel._chatHistory.value = viewModel._chatHistory.value.map { 
        if (it.id == geminiMsgId) it.copy(text = finalText) else it 
    }
}
