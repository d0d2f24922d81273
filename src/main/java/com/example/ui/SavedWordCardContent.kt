/*
 * Renders one saved word as a card body: a header row and an optional expandable list of its
 * dictionary definitions. The instance is created with the word's note, its looked-up entries, the
 * view model and an expansion flag that the caller owns. Invoking it as an operator inside a
 * ColumnScope emits the composables. The toggle button flips the shared flag, which decides
 * whether the definitions section is drawn. The delete button hands the note to the view model's
 * deleteNote.
 */
package com.example.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.DictionaryEntry
import com.example.data.DictionaryMeaning
import com.example.data.NoteEntry

import java.util.Locale

internal class SavedWordCardContent(private val savedEntries: List<DictionaryEntry>, private val viewModel: StudyMateViewModel, private val savedNote: NoteEntry, private val isExpanded: MutableState<Boolean>) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the title column all width left over, so the two 40dp buttons
                // stay pinned to the right edge even with long titles.
                Column(modifier = Modifier.weight(1f)) {
                    // Saved word title with its first letter title-cased
                    val text = savedNote.title.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                    Text(text = text, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    if (savedEntries.isNotEmpty()) {
                        // Only the first entry supplies the phonetic; a null or blank value shows
                        // no second line, and an empty entry list skips the lookup so index 0 is
                        // never read.
                        savedEntries[0].phonetic?.takeIf { it.isNotBlank() }?.let { ph ->
                            Text(text = ph, color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                // The lambda inverts the caller's MutableState, so the expanded state lives
                // outside this card and the arrow icon below follows it on recomposition.
                val expandToggleAction = remember { { isExpanded.value = !isExpanded.value } }
                IconButton(onClick = expandToggleAction, modifier = Modifier.size(40.dp)) {
                    Icon(imageVector = if (isExpanded.value) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown, contentDescription = null)
                }
                // Keyed on viewModel and savedNote, so a new lambda is built when either changes
                // and a tap always deletes the note currently shown.
                val deleteWordAction = remember(viewModel, savedNote) { { viewModel.deleteNote(savedNote) } }
                IconButton(onClick = deleteWordAction, modifier = Modifier.size(40.dp).testTag("delete_saved_word_btn")) {
                    Icon(imageVector = Icons.Filled.Delete, contentDescription = null)
                }
            }
            // Both conditions must hold; an expanded card with no entries draws no divider or
            // body, only the header.
            if (isExpanded.value && savedEntries.isNotEmpty()) {
                Spacer(modifier = Modifier.height(8.dp))
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
                Spacer(modifier = Modifier.height(8.dp))
                // Every meaning of every entry is listed in order; the part of speech gets its
                // first character uppercased, so "noun" becomes "Noun".
                savedEntries.forEach { entry: DictionaryEntry ->
                    entry.meanings.forEach { meaning: DictionaryMeaning ->
                        Text(text = meaning.partOfSpeech.replaceFirstChar { it.uppercaseChar() }, modifier = Modifier.padding(top = 4.dp, bottom = 2.dp), color = MaterialTheme.colorScheme.tertiary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                        // Numbering restarts for each meaning and is one-based, so index 0 shows
                        // "1." and index 2 shows "3.".
                        meaning.definitions.forEachIndexed { index, def ->
                            Row(modifier = Modifier.padding(start = 8.dp, bottom = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                                Text(text = "${index + 1}.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                                Column {
                                    Text(text = def.definition, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
                                    // An example appears only when non-null and not blank, wrapped
                                    // in literal double quotes, so run fast is shown as "run fast"
                                    // in italics.
                                    def.example?.takeIf { it.isNotBlank() }?.let { ex ->
                                        Text(text = "\"$ex\"", modifier = Modifier.padding(top = 2.dp), color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f), fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodySmall)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
