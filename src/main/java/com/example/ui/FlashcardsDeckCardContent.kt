/*
 * Draws one flashcard deck as a full-width card row. On the left are a play icon, the deck's title
 * and a fixed subtitle; on the right is a delete button. The constructor binds the instance to one
 * view model and one deck, and calling the instance during composition emits the layout. Pressing
 * the delete button asks the view model to delete the set with this deck's id.
 */
package com.example.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.FlashcardSet

class FlashcardsDeckCardContent(
    private val viewModel: StudyMateViewModel,
    private val deck: FlashcardSet
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // SpaceBetween pushes the icon-and-title group to the start and the delete button to the
        // end of the padded row.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Nested row so the icon, spacer and text column stay grouped together as one
            // start-aligned item of the outer row.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.PlayArrow, contentDescription = "Play deck", tint = MaterialTheme.colorScheme.primary)
                Spacer(modifier = Modifier.width(16.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(deck.title, fontWeight = FontWeight.Bold)
                    Text("Study Cards Deck", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }

            // Remembering the lambda, keyed on viewModel and deck, keeps the same click handler
            // across recompositions and builds a new one only when either key changes, so a
            // different deck gets a handler carrying its own id.
            val onDelete = remember(viewModel, deck) {
                { viewModel.deleteFlashcardSet(deck.id) }
            }
            // The test tag embeds the deck id, giving each deck's delete button a distinct tag to
            // find in UI tests.
            IconButton(
                onClick = onDelete,
                modifier = Modifier.testTag("delete_flashcard_set_btn_${deck.id}")
            ) {
                Icon(Icons.Default.Delete, contentDescription = "Delete deck")
            }
        }
    }
}
