/*
 * Dictionary screen: a search field starts StudyMateViewModel.searchDictionary, and the screen
 * reads its progress from dictionarySearchState. Found entries can be saved as notes. A saved word
 * is a NoteEntry of fileType DICTIONARY whose content is its entries as Gson JSON. The screen
 * lists these notes from the dao's flow and decodes each back into entries for its card. saveWord
 * compares titles ignoring case before inserting, so the same word is stored once.
 */
package com.example.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import com.example.data.DictionaryEntry
import com.example.data.NoteEntry
import com.google.gson.Gson
import kotlinx.coroutines.launch

/** Saves the looked-up word as a DICTIONARY note holding its entries, unless it is saved already. */
fun StudyMateViewModel.saveWord(word: String, entries: List<DictionaryEntry>) {
    viewModelScope.launch {
        try {
            // Reads every note and matches DICTIONARY notes by title ignoring case, so "Apple"
            // counts as saved when "apple" is.
            if (dao.getAllNotesDirect().any { it.fileType == "DICTIONARY" && it.title.equals(word, ignoreCase = true) }) {
                showAlreadySavedToast(word)
            } else {
                // Entries are stored as a JSON array, the form the saved-words list parses back as
                // Array<DictionaryEntry>.
                dao.insertNote(NoteEntry(title = word, content = Gson().toJson(entries), fileType = "DICTIONARY", subject = "Dictionary", chapter = "Saved words"))
                showBookmarkedToast(word)
            }
        } catch (e: Exception) {
            // A failed read or insert ends in a toast.
            showSaveFailedToast(e)
        }
    }
}

/** Dictionary: look a word up, save it, and the saved words. */
@Composable
fun DictionarySection(viewModel: StudyMateViewModel) {
    val query = remember { mutableStateOf("") }
    // The flow is remembered so recomposition does not ask the dao for a new one; the list is
    // empty until the first emission.
    val notes by remember { viewModel.dao.getAllNotes() }.collectAsState(initial = emptyList())
    Column(modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(value = query.value, onValueChange = { query.value = it }, label = { Text("Word") }, singleLine = true, modifier = Modifier.weight(1f))
            IconButton(onClick = {
                val word = query.value
                if (word.isNotBlank()) {
                    // Set before the launch so the spinner shows right away; blank input never
                    // gets here.
                    viewModel.dictionarySearchState.value = DictionarySearchState.Loading
                    // Launched in the view model's scope, so the lookup continues even if this
                    // screen leaves composition.
                    viewModel.viewModelScope.launch { viewModel.searchDictionary(word) }
                }
            }) { Icon(Icons.Default.Search, contentDescription = "Search") }
        }
        when (val state = viewModel.dictionarySearchState.value) {
            DictionarySearchState.Idle -> {}
            DictionarySearchState.Loading -> CircularProgressIndicator()
            is DictionarySearchState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error)
            is DictionarySearchState.Success -> {
                // The saved title is the first entry's word, falling back to the trimmed query
                // when there are no entries.
                val word = state.entries.firstOrNull()?.word ?: query.value.trim()
                Button(onClick = { viewModel.saveWord(word, state.entries) }) { Text("Save word") }
                state.entries.forEach { entry ->
                    Text(entry.word, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    entry.phonetic?.let { Text(it, color = MaterialTheme.colorScheme.secondary) }
                    entry.meanings.forEach { meaning ->
                        Text(meaning.partOfSpeech, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.tertiary)
                        // Definitions are numbered from 1 within each part of speech.
                        meaning.definitions.forEachIndexed { index, def ->
                            Text("${index + 1}. ${def.definition}")
                            def.example?.let { Text("\"$it\"", fontStyle = FontStyle.Italic, modifier = Modifier.padding(start = 16.dp)) }
                        }
                    }
                }
            }
        }
        Text("Saved words", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        // Only DICTIONARY notes from the full note list are shown; each one's content is parsed
        // back from JSON once per content value.
        notes.filter { it.fileType == "DICTIONARY" }.forEach { saved ->
            val entries = remember(saved.content) { Gson().fromJson(saved.content, Array<DictionaryEntry>::class.java).toList() }
            // Expansion is remembered per note id, so each card keeps its own open state.
            val isExpanded = remember(saved.id) { mutableStateOf(false) }
            Card(modifier = Modifier.fillMaxWidth()) {
                // SavedWordCardContent receives the parsed entries, the view model, the note and
                // its expanded flag to draw the card body.
                with(SavedWordCardContent(entries, viewModel, saved, isExpanded)) { invoke() }
            }
        }
    }
}
