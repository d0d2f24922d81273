/*
 * Settings screen for the custom Gemini keys in the pool, and for exporting a backup. Keys come
 * from a DAO flow and each is drawn by ApiKeyCardContent. The add form builds an action with
 * StudyMateViewModelAddCustomKey and runs it in this composable's scope. Export runs exportBackup
 * on the IO dispatcher.
 */
package com.example.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.ApiKeyEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Settings: the custom Gemini keys of the pool, and the backup export. */
@Composable
fun SettingsSection(viewModel: StudyMateViewModel) {
    val context = LocalContext.current
    // Tied to the composition, so leaving the screen cancels any add or export still running.
    val scope = rememberCoroutineScope()
    val keys by remember { viewModel.dao.getAllApiKeys() }.collectAsState(initial = emptyList())
    val label = remember { mutableStateOf("") }
    val key = remember { mutableStateOf("") }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Custom Gemini API keys", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                OutlinedTextField(value = label.value, onValueChange = { label.value = it }, label = { Text("Label") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = key.value, onValueChange = { key.value = it }, label = { Text("API key") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // The key is trimmed, and a blank label becomes "Custom key". Both fields are
                // cleared right after launching, before the add has finished.
                Button(onClick = {
                    val adding = StudyMateViewModelAddCustomKey(viewModel, key.value.trim(), label.value.ifBlank { "Custom key" })
                    scope.launch { adding() }
                    label.value = ""
                    key.value = ""
                }) { Text("Add key") }
            }
        }
        // The key lambda casts each item to ApiKeyEntry to read its id.
        items(
            keys.size,
            key = SettingsCredentialsItemKey({ (it as ApiKeyEntry).id }, keys),
            contentType = SettingsCredentialsItemContentType(SettingsCredentialsDefaultContentType, keys)
        ) { index ->
            Card(modifier = Modifier.fillMaxWidth()) {
                // Builds the card's content for this key and calls its Content.
                ApiKeyCardContent(viewModel, keys[index]).run { Content() }
            }
        }
        item {
            // Runs on the IO dispatcher. Nothing is shown here about whether the export succeeded.
            OutlinedButton(onClick = { scope.launch(Dispatchers.IO) { viewModel.exportBackup(context) } }, modifier = Modifier.padding(top = 16.dp)) {
                Text("Export backup")
            }
        }
    }
}
