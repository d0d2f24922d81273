package com.example.ui

import java.util.UUID

/** One message of the helper chat; sender is "User" or "Gemini". */
data class ChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val sender: String,
    val text: String
)
