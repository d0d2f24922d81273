/*
 * Click handler that writes its chapter into the shared current-chapter state, selecting it.
 */
package com.example.ui

import androidx.compose.runtime.MutableState

internal class SelectChapterAction(
    private val chapter: String,
    private val currentChapter: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        currentChapter.value = chapter
    }
}
