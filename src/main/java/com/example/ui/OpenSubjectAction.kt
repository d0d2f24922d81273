package com.example.ui

import androidx.compose.runtime.MutableState

/**
 * Opens the subject; no chapter of it is open yet.
 */
internal class OpenSubjectAction(
    private val subject: String,
    private val currentSubject: MutableState<String?>,
    private val currentChapter: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        currentSubject.value = subject
        currentChapter.value = null
    }
}
