/*
 * Draws one note as a full-width, outlined card that opens the note when tapped and hands its
 * inner layout to NotesFolderCardBody. The class keeps no state of its own. The view model and the
 * rename, download and move MutableState holders come from the caller and are passed through
 * unchanged, so the body and whoever created those holders share the same objects.
 */
package com.example.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.NoteEntry

internal class NotesFolderCardContent(
    private val note: NoteEntry,
    private val onOpenDoc: (ActiveViewer) -> Unit,
    private val fileTypeIcon: ImageVector,
    private val iconColor: Long,
    private val viewModel: StudyMateViewModel,
    private val noteToRename: MutableState<NoteEntry?>,
    private val renameInputText: MutableState<String>,
    private val noteToDownload: MutableState<NoteEntry?>,
    private val showDownloadThemeDialog: MutableState<Boolean>,
    private val noteToMove: MutableState<NoteEntry?>,
    private val selectedMoveSubject: MutableState<String?>,
    private val selectedMoveChapter: MutableState<String?>,
    private val showMoveFileDialog: MutableState<Boolean>,
) {
    /**
     * The surface container color and the outlineVariant border are read from the current
     * MaterialTheme, so the card changes with the active colorScheme.
     */
    @Composable
    operator fun invoke() {
                                    // The click handler is remembered under note and onOpenDoc, so
                                    // recompositions reuse one OpenNoteAction and a new one is
                                    // built only when either key changes. The test tag embeds
                                    // note.id, so a note with id 7 is tagged note_entry_card_7.
                                    Card(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clickable(onClick = remember(note, onOpenDoc) { OpenNoteAction(note, onOpenDoc) })
                                            .testTag("note_entry_card_${note.id}"),
                                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
                                    ) {
                                        // The arguments are positional, so their order must match
                                        // NotesFolderCardBody's parameter list. Here fileTypeIcon
                                        // and iconColor come before note, which is not the order
                                        // of this class's own constructor.
                                        NotesFolderCardBody(
                                            fileTypeIcon,
                                            iconColor,
                                            note,
                                            viewModel,
                                            noteToRename,
                                            renameInputText,
                                            noteToDownload,
                                            showDownloadThemeDialog,
                                            noteToMove,
                                            selectedMoveSubject,
                                            selectedMoveChapter,
                                            showMoveFileDialog,
                                        )
                                    }
    }
}
