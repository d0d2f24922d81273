/*
 * Draws one chapter as a Material card that shows its name and file count, with an options menu
 * for upload, rename and delete. ChapterCardContent builds the outer Card and its click handler.
 * It then creates a ChapterCardBody from the same arguments and runs its Content inside the Card's
 * column. The MutableState values passed in belong to the caller, and this code only reads or
 * writes them. The menu's open flag is kept in local remembered state. Deleting a chapter and
 * posting messages both go through StudyMateViewModel.
 */
package com.example.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.surfaceColorAtElevation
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
     * Builds the card and its contents on each recomposition from the constructor values.
     * currentChapter is the only caller state that the card itself touches, and only through its
     * click handler.
     */
    @Composable
    operator fun invoke() {
        // The border and the elevation-tinted container colour come from the theme, so the card
        // follows light and dark schemes.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(chapter) { SelectChapterAction(chapter, currentChapter) }),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(1.dp)),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
        ) {
            // Card's content lambda has a ColumnScope receiver, which is why Content is declared
            // as a ColumnScope extension and called via run. currentChapter is not passed here,
            // because selecting a chapter is handled only by the card's own click.
            ChapterCardBody(chapter, chapFileCount, viewModel, chapterToRename, renameInputText, currentSubject).run { Content() }
        }
    }
}

/**
 * Holds the same shared states as ChapterCardContent, minus currentChapter, and renders the card's
 * inner row and options menu.
 */
private class ChapterCardBody(
    private val chapter: String,
    private val chapFileCount: Int,
    private val viewModel: StudyMateViewModel,
    private val chapterToRename: MutableState<String?>,
    private val renameInputText: MutableState<String>,
    private val currentSubject: MutableState<String?>
) {

    /**
     * The card's click handler is keyed on chapter in remember, so it is rebuilt only when the
     * chapter changes. showMenu is remembered per card, so each card opens and closes its own
     * menu. That flag is lost if the card leaves composition.
     */
    @Composable
    fun ColumnScope.Content() {

        // SpaceBetween, together with the weighted inner row, keeps the menu button pinned to the
        // right edge, however long the chapter name is.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {

            // weight(1f) gives this row all the width left after the menu button, so a long name
            // takes space from the text area rather than pushing the button off.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The icon has a fixed 32dp size and a fixed tint, so it does not change with the
                // theme.
                Icon(
                    imageVector = Icons.Default.FolderOpen,
                    contentDescription = "Chapter Subfolder",
                    modifier = Modifier.size(32.dp),
                    tint = Color(0xFF00ACC1)
                )
                Spacer(modifier = Modifier.width(16.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = chapter,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Chooses the singular only for exactly one file: 1 gives "1 file", while 0
                    // gives "0 files" and 5 gives "5 files".
                    val filesCountText = if (chapFileCount == 1) "1 file" else "$chapFileCount files"
                    Text(
                        text = filesCountText,
                        style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            // Options menu for the chapter
            var showMenu by remember { mutableStateOf(false) }
            // The DropdownMenu sits in the same Box as the button, so the menu opens anchored to
            // the button.
            Box(contentAlignment = Alignment.TopStart) {
                // The test tag includes the chapter name, so each card's menu button can be found
                // separately in tests.
                IconButton(
                    onClick = { showMenu = true },
                    modifier = Modifier.testTag("chapter_menu_btn_$chapter")
                ) {
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        contentDescription = "Options"
                    )
                }
                // Every item first sets showMenu to false, so the menu closes before its action
                // runs. Rename copies chapter into both chapterToRename and renameInputText, so
                // the caller's input starts with the current name. Delete reads currentSubject
                // with !!, so the subject must be non-null whenever this menu can be used, or the
                // click throws. Upload only posts a message naming the chapter through the view
                // model.
                DropdownMenu(
                    expanded = showMenu,
                    onDismissRequest = { showMenu = false }
                ) {
                    // Choice 1: Upload to Subfolder
                    DropdownMenuItem(
                        text = { Text("Upload to Subfolder", fontWeight = FontWeight.Medium) },
                        onClick = {
                            showMenu = false
                            viewModel.announceMessage("Upload target set to subfolder: $chapter")
                        },
                        modifier = Modifier.testTag("chapter_upload_clickable"),
                        leadingIcon = {
                            Icon(
                                imageVector = Icons.Default.UploadFile,
                                contentDescription = null
                            )
                        }
                    )
                    // Choice 2: Rename Subfolder
                    DropdownMenuItem(
                        text = { Text("Rename Subfolder", fontWeight = FontWeight.Medium) },
                        onClick = {
                            showMenu = false
                            chapterToRename.value = chapter
                            renameInputText.value = chapter
                        },
                        modifier = Modifier.testTag("rename_sub_clickable"),
                        leadingIcon = {
                            Icon(
                                imageVector = Icons.Default.Edit,
                                contentDescription = null
                            )
                        }
                    )
                    // Choice 3: Delete Subfolder (destructive action, shown in red)
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = "Delete Subfolder",
                                fontWeight = FontWeight.SemiBold,
                                color = Color(0xFFC62828)
                            )
                        },
                        onClick = {
                            showMenu = false
                            viewModel.deleteChapter(currentSubject.value!!, chapter)
                        },
                        modifier = Modifier.testTag("delete_sub_clickable"),
                        leadingIcon = {
                            Icon(
                                imageVector = Icons.Default.Delete,
                                contentDescription = null,
                                tint = Color(0xFFC62828)
                            )
                        }
                    )
                }
            }
        }
    }
}
