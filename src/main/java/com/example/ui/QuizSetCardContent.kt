/*
 * Renders one quiz set as a card row, with a play icon, the set's title and a fixed subtitle on
 * the left and three icon buttons on the right. The quiz, view model, Android context and shared
 * activeQuizSet holder are fixed at construction and only read while composing. Each button's
 * click passes some of them to a separate top-level action function for reattempt, answer-key
 * download or delete. Test tags include the quiz id, so tests can tell apart the buttons of
 * several cards on screen.
 */
package com.example.ui

import android.content.Context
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
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.QuizSet

/**
 * Card body for a single quiz set: title and subtitle on the left,
 * reattempt / answer-key download / delete actions on the right.
 */
class QuizSetCardContent(
    private val quiz: QuizSet,
    private val viewModel: StudyMateViewModel,
    private val context: Context,
    private val activeQuizSet: MutableState<QuizSet?>
) {
    /**
     * The card's ColumnScope content; the scope arrives as the parameter.
     */
    @Composable
    fun invoke(scope: ColumnScope) {
        // SpaceBetween puts the title group at the start and the action buttons at the end, and
        // the 16dp padding applies on all four sides.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this group all the width left after the buttons are measured, so a
            // long title is squeezed here instead of pushing the buttons off the card.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(Icons.Default.PlayCircle, "Start", tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(16.dp))
                Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                    Text(quiz.title, fontWeight = FontWeight.Bold)
                    // The subtitle is constant and is the same for every quiz set.
                    Text("Diagnostic Choice Quiz", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                }
            }
            
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Only this action receives activeQuizSet, the shared holder passed in by the
                // caller, along with viewModel, quiz and context.
                IconButton(
                    onClick = { reattemptQuizAction(viewModel, quiz, context, activeQuizSet) },
                    modifier = Modifier.testTag("reattempt_quiz_btn_${quiz.id}")
                ) {
                    Icon(Icons.Default.Refresh, "Reattempt Quiz", tint = MaterialTheme.colorScheme.primary)
                }
                // The download action gets the context and quiz but not the shared holder.
                IconButton(
                    onClick = { downloadAnswerKeyAction(viewModel, context, quiz) },
                    modifier = Modifier.testTag("download_quiz_answer_key_btn_${quiz.id}")
                ) {
                    Icon(Icons.Default.Download, "Download Answer Key", tint = MaterialTheme.colorScheme.scrim)
                }
                // The delete action receives only the view model and the quiz.
                IconButton(
                    onClick = { deleteQuizSetAction(viewModel, quiz) },
                    modifier = Modifier.testTag("delete_quiz_set_btn_${quiz.id}")
                ) {
                    Icon(Icons.Default.Delete, "Delete Quiz", tint = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
