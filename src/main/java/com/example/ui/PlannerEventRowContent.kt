/*
 * Renders one planner entry as a row: a text column on the left with the subject, the scheduled
 * time and an optional badge, and action buttons on the right. The caller creates the object with
 * the event, a preformatted time string and the view model, then calls invoke from composable
 * code, passing the ColumnScope the row is placed in. The row only reads event and timeFormatted;
 * clicks go to action objects built from viewModel and event. The event's completion flag controls
 * three things: the strikethrough on the subject, the badge, and whether the complete button is
 * shown.
 */
package com.example.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.StudyEvent

/**
 * Inputs are fixed at construction, so a changed event or time string needs a new instance.
 */
internal class PlannerEventRowContent(
    private val event: StudyEvent,
    private val timeFormatted: String,
    private val viewModel: StudyMateViewModel
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The row runs with the caller's column scope as its receiver.
        with(scope) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the text column all the width the buttons leave, so a long
                // subject wraps rather than pushing the buttons out.
                Column(modifier = Modifier.weight(1f)) {
                    // A completed event keeps bodyLarge with only a line-through added, so its
                    // size and font match an open event.
                    Text(
                        text = event.subject,
                        fontWeight = FontWeight.Bold,
                        style = if (event.isCompleted) MaterialTheme.typography.bodyLarge.copy(
                            textDecoration = TextDecoration.LineThrough
                        ) else MaterialTheme.typography.bodyLarge
                    )
                    Text(
                        text = "Scheduled focus: $timeFormatted",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp
                    )
                    // The badge appears only for completed events.
                    if (event.isCompleted) {
                        Text(text = "COMPLETED", color = Color(0xFF4CAF50), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Row {
                    // The complete button is hidden once the event is completed, which leaves only
                    // delete; each test tag ends in event.id to tell rows apart.
                    if (!event.isCompleted) {
                        // remember keyed on viewModel and event reuses the click handler across
                        // recompositions and builds a new one only when either key changes.
                        IconButton(
                            onClick = remember(viewModel, event) { CompleteStudyEventAction(viewModel, event) },
                            modifier = Modifier.testTag("mark_event_completed_${event.id}")
                        ) {
                            Icon(imageVector = Icons.Default.CheckCircle, contentDescription = "Complete schedule cycle", tint = MaterialTheme.colorScheme.primary)
                        }
                    }
                    // Delete is shown in both states and tinted with the theme's error colour.
                    IconButton(
                        onClick = remember(viewModel, event) { RemoveStudyEventAction(viewModel, event) },
                        modifier = Modifier.testTag("delete_planner_event_${event.id}")
                    ) {
                        Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete planner entry", tint = MaterialTheme.colorScheme.error)
                    }
                }
            }
        }
    }
}
