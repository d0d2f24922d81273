package com.example.ui

import androidx.compose.runtime.MutableState

/**
 * Makes the given chapter the current one.
 */
class SelectChapterAction(
    private val chapter: String,
    private val currentChapter: MutableState<String?>
) : () -> Unit {
    /**
     * Replaces any earlier selection with this chapter.
     */
    override fun invoke() {
        currentChapter.value = chapter
    }
}
