/*
 * Homework-helper chat. Sending a message and asking to be taught again both build a request from
 * a system prompt plus the whole transcript, then stream the reply into a message identified by a
 * fresh id. _chatHistory is the shared state, and each successful reply is written back with
 * saveChatHistory. Streaming progress is kept in Ref holders so the helpers called here can update
 * the accumulated text and the last update time.
 */
package com.example.ui

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.example.data.GeminiContent
import com.example.data.GeminiInlineData
import com.example.data.GeminiPart
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

private const val HELPER_PROMPT = "You are a patient homework helper for students. Answer the student's last message, " +
    "explaining the steps clearly. The conversation so far follows."

private const val TEACH_AGAIN_PROMPT = "You are a patient homework helper for students. The student did not follow the " +
    "previous explanation: explain it again in a new teaching style, simpler, with an analogy and a worked example."

// The system prompt, then the conversation as one transcript, with the photo if there is one.
private fun helperRequest(prompt: String, history: List<ChatMessage>, base64Image: String? = null): List<GeminiContent> {
    // Messages with empty text are left out; each line reads "sender: text", for example "User:
    // what is 2+2".
    val transcript = history.filter { it.text.isNotEmpty() }.joinToString("\n") { "${it.sender}: ${it.text}" }
    val parts = listOf(GeminiPart(text = transcript)) + listOfNotNull(base64Image?.let { GeminiPart(inlineData = GeminiInlineData("image/jpeg", it)) })
    return listOf(GeminiContent(parts = listOf(GeminiPart(text = prompt))), GeminiContent(parts = parts))
}

/** Sends the student's message (and photo) and streams the helper's reply into the chat. */
fun StudyMateViewModel.sendHelperMessage(text: String, photo: Bitmap?) {
    // Nothing is sent unless there is text or a photo; a photo alone is recorded as "(photo)".
    if (text.isBlank() && photo == null) return
    _chatHistory.value = _chatHistory.value + ChatMessage(sender = "User", text = text.ifBlank { "(photo)" })
    // Built after the user's message is appended, so the transcript ends with it; the photo goes
    // only into this request, not into the history.
    val requestContents = helperRequest(HELPER_PROMPT, _chatHistory.value, photo?.let { encodeBase64Image(it) })
    val geminiMsgId = UUID.randomUUID().toString()
    viewModelScope.launch {
        StudyMateViewModelAddGeminiPlaceholder(this@sendHelperMessage, geminiMsgId)()
        // Both Ref holders are made per request; the accumulated text is reset to empty inside
        // withGeminiKey before streaming starts.
        val accumulatedResponse = Ref.ObjectRef<String>()
        val lastUpdateMs = Ref.LongRef()
        try {
            withGeminiKey { apiKey ->
                accumulatedResponse.element = ""
                StudyMateViewModelStreamRequest(requestContents, accumulatedResponse, lastUpdateMs, this@sendHelperMessage, geminiMsgId)(apiKey)
            }
            // After streaming, the message with geminiMsgId gets the full accumulated text, then
            // the history is saved.
            StudyMateViewModelSetFinalText(this@sendHelperMessage, geminiMsgId, accumulatedResponse.element)()
            saveChatHistory(_chatHistory.value)
        } catch (e: Exception) {
            homeworkHelperErrorUpdate(this@sendHelperMessage, e)
        }
    }
}

/** Regenerates the last answer in a new teaching style, as a new reply. */
fun StudyMateViewModel.teachAgain() {
    val history = _chatHistory.value
    // Runs only when the last message is a "Gemini" reply.
    if (history.lastOrNull()?.sender != "Gemini") return
    val requestContents = helperRequest(TEACH_AGAIN_PROMPT, history)
    val geminiMsgId = UUID.randomUUID().toString()
    // Unlike sendHelperMessage, the placeholder update runs before the coroutine is launched.
    teacherAgainPlaceholderUpdate(this, geminiMsgId)
    viewModelScope.launch {
        val accumulatedResponse = Ref.ObjectRef<String>()
        val lastUpdateMs = Ref.LongRef()
        try {
            withGeminiKey { apiKey ->
                accumulatedResponse.element = ""
                teacherAgainStream(apiKey, requestContents, accumulatedResponse, lastUpdateMs, this@teachAgain, geminiMsgId)
            }
            teacherAgainFinalUpdate(this@teachAgain, geminiMsgId, accumulatedResponse.element)
            saveChatHistory(_chatHistory.value)
        } catch (e: Exception) {
            appendTeacherErrorReply(e)
        }
    }
}
