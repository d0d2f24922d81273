/*
 * Chat screen for the homework helper. It collects _chatHistory from the view model and shows each
 * message as a card offset by sender. The typed text and an optional picked photo go to
 * sendHelperMessage, and both are cleared right after. The Teach again button appears only under a
 * non-empty helper reply and calls teachAgain. Errors from the view model appear above the list
 * through apiErrorFeedback.
 */
package com.example.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Helper: the chat with the homework helper, a photo to ask about, and "Teach again". */
@Composable
fun HelperSection(viewModel: StudyMateViewModel) {
    val context = LocalContext.current
    val messages by viewModel._chatHistory.collectAsState()
    val input = remember { mutableStateOf("") }
    val photo = remember { mutableStateOf<Bitmap?>(null) }
    // The picked image is decoded into a Bitmap at once; cancelling the picker leaves any earlier
    // photo in place.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) photo.value = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    }
    val listState = rememberLazyListState()
    // Keyed on the message count, so it scrolls to the newest message when one is added, but not
    // when a message's text changes.
    LaunchedEffect(messages.size) { if (messages.isNotEmpty()) listState.scrollToItem(messages.size - 1) }
    Column(modifier = Modifier.fillMaxSize()) {
        viewModel.apiErrorFeedback.value?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(8.dp))
        }
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Items are keyed by message id, so a message replaced by a copy with the same id
            // keeps its item.
            items(messages.size, key = { messages[it].id }) { index ->
                val message = messages[index]
                val mine = message.sender == "User"
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = if (mine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
                    ),
                    modifier = Modifier.fillMaxWidth().padding(start = if (mine) 32.dp else 0.dp, end = if (mine) 0.dp else 32.dp)
                ) {
                    Column(modifier = Modifier.padding(10.dp)) {
                        Text(if (mine) "You" else "Helper", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                        // An empty text shows an ellipsis instead of a blank card.
                        Text(message.text.ifEmpty { "…" })
                    }
                }
            }
        }
        // Shown only when the last message is a non-empty "Gemini" reply, so it stays hidden while
        // that reply is still empty.
        if (messages.lastOrNull()?.let { it.sender == "Gemini" && it.text.isNotEmpty() } == true) {
            TextButton(onClick = { viewModel.teachAgain() }, modifier = Modifier.padding(horizontal = 8.dp)) { Text("Teach again") }
        }
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { photoPicker.launch("image/*") }) {
                // The description tells whether a photo is waiting to be sent.
                Icon(Icons.Default.AddAPhoto, contentDescription = if (photo.value == null) "Attach photo" else "Photo attached")
            }
            OutlinedTextField(
                value = input.value,
                onValueChange = { input.value = it },
                label = { Text("Ask the helper") },
                modifier = Modifier.weight(1f)
            )
            // Input and photo are cleared even when sendHelperMessage ignores an empty send, so a
            // sent photo is never attached to the next message.
            IconButton(onClick = {
                viewModel.sendHelperMessage(input.value, photo.value)
                input.value = ""
                photo.value = null
            }) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
            }
        }
    }
}
