package com.example.ui

/**
 * Shows the error from a failed response in the chat: replaces the empty Gemini placeholder
 * if there is one, otherwise appends the error message, then saves the history.
 */
internal fun homeworkHelperErrorUpdate(viewModel: StudyMateViewModel, e: Exception) {
    val currentList = viewModel._chatHistory.value
    // An empty trailing Gemini message is the streaming placeholder; replacing it avoids leaving a
    // blank bubble beside the error.
    if (currentList.isNotEmpty() && currentList.last().sender == "Gemini" && currentList.last().text.isEmpty()) {
        viewModel._chatHistory.value = currentList.dropLast(1) + ChatMessage(
            sender = "Gemini",
            text = "Sorry, I had an error responding: ${e.localizedMessage}"
        )
    } else {
        viewModel._chatHistory.value = currentList + ChatMessage(
            sender = "Gemini", text = "Sorry, I had an error responding: ${e.localizedMessage}"
        )
    }
    // Saves whichever list was just written, so the error message persists.
    viewModel.saveChatHistory(viewModel._chatHistory.value)
}
