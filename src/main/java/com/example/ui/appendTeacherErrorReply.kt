/*
 * Adds a Gemini error message with the exception text to the chat history and saves it.
 */
package com.example.ui

fun StudyMateViewModel.appendTeacherErrorReply(e: Exception) {
    val currentList = _chatHistory.value
    // A trailing empty Gemini message is replaced, not kept beside the error.
    _chatHistory.value = if (currentList.isNotEmpty() && currentList.last().sender == "Gemini" && currentList.last().text.isEmpty()) {
        currentList.dropLast(1) + ChatMessage(text = "Sorry, I had an error responding in new style: ${e.localizedMessage}", sender = "Gemini")
    } else {
        currentList + ChatMessage(text = "Sorry, I had an error responding in new style: ${e.localizedMessage}", sender = "Gemini")
    }
    saveChatHistory(_chatHistory.value)
}
