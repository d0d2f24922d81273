package com.example.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Clickable card for a single chapter folder; clicking it makes the chapter the current one.
 */
class ChapterCardContent(
    private val chapter: String,
    private val currentChapter: MutableState<String?>,
    private val chapFileCount: Int,
    private val viewModel: StudyMateViewModel,
    private val chapterToRename: MutableState<String?>,
    private val renameInputText: MutableState<String>,
    private val currentSubject: MutableState<String?>
) {
    /**
     * Renders the card; chapter, count and the shared state objects are fixed when this instance
     * is constructed.
     */
    @Composable
    operator fun invoke() {
        // The click action is remembered per chapter only, so a different currentChapter state
        // passed with the same chapter keeps the earlier action.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(chapter) { SelectChapterAction(chapter, currentChapter) }),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(1.dp)),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
        ) {
            // Rename state and subject are passed through untouched to the body.
            ChapterCardBody(chapter, chapFileCount, viewModel, chapterToRename, renameInputText, currentSubject)
        }
    }
}
