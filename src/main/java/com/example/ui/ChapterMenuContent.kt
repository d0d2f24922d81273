/*
 * Builds the rename and delete entries of a chapter's dropdown menu, as a ColumnScope extension so
 * the items stack inside the menu's column. Each click runs an action object that writes to
 * MutableState holders owned by the caller, so this function keeps no state of its own.
 */
package com.example.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.R

@Composable
internal fun ColumnScope.ChapterMenuContent(
    chapter: String,
    viewModel: StudyMateViewModel,
    showMenu: MutableState<Boolean>,
    chapterToRename: MutableState<String?>,
    renameInputText: MutableState<String>,
    currentSubject: MutableState<String?>
) {
    // remember keyed on chapter keeps one action instance per chapter, so onClick stays equal
    // across recompositions; it closes the menu and fills both rename fields with the chapter
    // name.
    DropdownMenuItem(
        text = { Text(stringResource(R.string.action_rename_chapter)) },
        onClick = remember(chapter) { RenameChapterAction(chapter, showMenu, chapterToRename, renameInputText) },
        leadingIcon = { Icon(Icons.Rounded.Edit, null, modifier = Modifier.size(18.dp)) }
    )
    // Also keyed on viewModel, because this action calls into the view model instead of only
    // writing state.
    DropdownMenuItem(
        text = { Text(stringResource(R.string.action_delete_chapter)) },
        onClick = remember(viewModel, chapter) { DeleteChapterAction(viewModel, chapter, showMenu, currentSubject) },
        leadingIcon = { Icon(Icons.Rounded.Delete, null, modifier = Modifier.size(18.dp)) }
    )
}
