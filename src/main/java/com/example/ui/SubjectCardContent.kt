/*
 * Draws one subject as a full-width card with a surface colour at 1 dp elevation and a 1 dp
 * outline-variant border. A tap runs an action built from the subject and the current subject and
 * chapter holders. The body receives the file count, the view model and the rename holders.
 */
package com.example.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun SubjectCardContent(
    subject: String,
    currentSubject: MutableState<String?>,
    currentChapter: MutableState<String?>,
    fileCount: Int,
    viewModel: StudyMateViewModel,
    subjectToRename: MutableState<String?>,
    renameInputText: MutableState<String>
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                onClick = remember(subject) { OpenSubjectAction(subject, currentSubject, currentChapter) }
            ),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(1.dp)
        ),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
        content = { SubjectCardBody(subject, fileCount, viewModel, subjectToRename, renameInputText) }
    )
}
