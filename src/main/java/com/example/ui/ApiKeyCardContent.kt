/*
 * Draws one row for a stored custom API key and lets the user delete it. Content is an extension
 * on ColumnScope, so it can only be called inside a Column. Everything shown comes from customKey
 * at composition time: its isWorking flag picks the icon, the tint and the status line, and its
 * key is masked before display. The delete button hands the key's id to the view model, and this
 * class keeps no state of its own.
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
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.ApiKeyEntry

/**
 * Holds a view model, used only for deletion, and the key entry to draw.
 */
class ApiKeyCardContent(
    private val viewModel: StudyMateViewModel,
    private val customKey: ApiKeyEntry
) {
    @Composable
    fun ColumnScope.Content() {
                                    // SpaceBetween keeps the key details on the left and pushes
                                    // the delete button to the far right.
                                    Row(
                                        modifier = Modifier.fillMaxWidth().padding(12.dp),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            // Icon, tint and status text all branch on the same
                                            // isWorking flag, so they always switch together.
                                            Icon(
                                                imageVector = if (customKey.isWorking) Icons.Default.Key else Icons.Default.Warning,
                                                contentDescription = null,
                                                tint = if (customKey.isWorking) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
                                            )
                                            Spacer(Modifier.width(12.dp))
                                            // Stacks the label, the masked key and the status text
                                            // vertically beside the icon.
                                            Column {
                                                Text(customKey.label, fontWeight = FontWeight.Bold)
                                                // Show a masked key string (first and last four characters)
                                                val maskedKey = if (customKey.key.length > 8) {
                                                    "${customKey.key.take(4)}...${customKey.key.takeLast(4)}"
                                                } else {
                                                    "******"
                                                }
                                                // Masking needs more than eight characters so that
                                                // at least one stays hidden: a ten-character key
                                                // ABCDEFGHIJ shows as ABCD...GHIJ, while keys of
                                                // eight or fewer characters, including empty ones,
                                                // all show the same six asterisks.
                                                Text(maskedKey, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                                                
                                                // Status indicator
                                                Text(
                                                    text = if (customKey.isWorking) "Status: Working & Pool Active" else "Status: Failed/Exhausted",
                                                    color = if (customKey.isWorking) Color(0xFF4CAF50) else MaterialTheme.colorScheme.error,
                                                    fontSize = 10.sp,
                                                    fontWeight = FontWeight.Bold
                                                )
                                            }
                                        }
                                        // The tag embeds the id so each row's button can be found
                                        // separately in tests; clicking only calls
                                        // removeCustomApiKey with that id and changes nothing here
                                        // directly.
                                        IconButton(
                                            onClick = { viewModel.removeCustomApiKey(customKey.id) },
                                            modifier = Modifier.testTag("remove_key_btn_${customKey.id}"),
                                            content = { Icon(Icons.Default.Delete, contentDescription = null) }
                                        )
                                    }
    }
}
