/*
 * Draws one subject row inside a column: a folder icon, the subject name with a singular or plural
 * file count, and an overflow menu. Whether the menu is open lives in local remembered state. A
 * rename is only requested, by writing the subject into the caller's subjectToRename and
 * renameInputText states for some other UI to read. A delete goes straight to
 * viewModel.deleteSubject. Each menu choice closes the menu before it does anything else.
 */
package com.example.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * One subject card's row: folder icon, name and file count, and a menu to rename or delete it.
 */
@Composable
internal fun ColumnScope.SubjectCardBody(
    subject: String,
    fileCount: Int,
    viewModel: StudyMateViewModel,
    subjectToRename: MutableState<String?>,
    renameInputText: MutableState<String>
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // weight(1f) gives the icon and labels whatever width the menu button leaves, so a long
        // name can't push the button off the row.
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Default.Folder,
                contentDescription = "Subject Folder",
                modifier = Modifier.size(36.dp),
                tint = Color(0xFFFFA000)
            )
            Spacer(modifier = Modifier.width(16.dp))
            Column {
                Text(text = subject, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // Only exactly one gets the singular form: 0 gives "0 files", 1 gives "1 file" and
                // 2 gives "2 files".
                Text(
                    text = if (fileCount == 1) "1 file" else "$fileCount files",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // The flag is remembered for each card, so every card has its own menu state. It starts
        // closed and resets whenever the card leaves composition.
        var showMenu by remember { mutableStateOf(false) }
        Box {
            // The tag includes the subject name, so a given subject's menu can be found by tag,
            // for example subject_menu_btn_Physics.
            IconButton(onClick = { showMenu = true }, modifier = Modifier.testTag("subject_menu_btn_$subject")) {
                Icon(imageVector = Icons.Default.MoreVert, contentDescription = "Options")
            }
            // Tapping outside the menu only closes it; no action runs.
            DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                // The rename field starts with the current name, and the card records which
                // subject is being renamed. No rename happens here.
                DropdownMenuItem(
                    text = { Text("Rename Subject", fontWeight = FontWeight.Medium) },
                    onClick = {
                        showMenu = false
                        subjectToRename.value = subject
                        renameInputText.value = subject
                    },
                    leadingIcon = { Icon(imageVector = Icons.Default.Edit, contentDescription = null) }
                )
                // The delete runs at once. No confirmation step appears in this code.
                DropdownMenuItem(
                    text = { Text("Delete Subject", fontWeight = FontWeight.SemiBold, color = Color(0xFFC62828)) },
                    onClick = {
                        showMenu = false
                        viewModel.deleteSubject(subject)
                    },
                    leadingIcon = { Icon(imageVector = Icons.Default.Delete, contentDescription = null, tint = Color(0xFFC62828)) }
                )
            }
        }
    }
}
