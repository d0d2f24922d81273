/*
 * Quiz and flashcard tabs. Each tab replaces all of its content with a player while an item is
 * open. Each tab shows a count field, a generate button for the attached note, and a card for each
 * stored set from a DAO flow. Tapping a card sets the open-item state, and the early return then
 * draws the player until its close callback clears that state. QuizPlayer reads its questions
 * once, keeps answers in a state map keyed by question id, and reloads the questions after
 * submitting so the stored grades show. DeckStudy steps through cards by index and writes each
 * card's known flag.
 */
package com.example.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.FlashcardSet
import com.example.data.QuizQuestion
import com.example.data.QuizSet
import kotlinx.coroutines.launch

/**
 * Drops every non-digit as the user types, so the text is only ever empty or digits. Callers turn
 * anything unparseable into their default.
 */
@Composable
private fun CountField(count: MutableState<String>, label: String) {
    OutlinedTextField(
        value = count.value,
        onValueChange = { count.value = it.filter(Char::isDigit) },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}

/** Quizzes: generate a quiz from the attached note, the quiz sets, and the quiz player. */
@Composable
fun QuizzesTab(viewModel: StudyMateViewModel) {
    val context = LocalContext.current
    // Also passed to each card's content, so the reattempt action can open a quiz by setting it.
    val activeQuizSet = remember { mutableStateOf<QuizSet?>(null) }
    val quizzes by remember { viewModel.dao.getAllQuizSets() }.collectAsState(initial = emptyList())
    val count = remember { mutableStateOf("5") }
    // While a quiz is open, only the player is drawn. Its close callback clears the state, which
    // brings back the list.
    activeQuizSet.value?.let { quiz ->
        QuizPlayer(viewModel, quiz) { activeQuizSet.value = null }
        return
    }
    Column(modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CountField(count, "Questions")
        // Clamped to 1..50. "0" gives 1 and "99" gives 50. Empty text, or a digit string too long
        // for Int, gives 5.
        AttachedNoteHeader(viewModel, "Generate quiz") { viewModel.generateQuiz(count.value.toIntOrNull()?.coerceIn(1, 50) ?: 5) }
        quizzes.forEach { quiz ->
            Card(modifier = Modifier.fillMaxWidth().clickable { activeQuizSet.value = quiz }) {
                // Builds the card's content and invokes it with the Card's ColumnScope.
                QuizSetCardContent(quiz, viewModel, context, activeQuizSet).invoke(this)
            }
        }
    }
}

@Composable
private fun QuizPlayer(viewModel: StudyMateViewModel, quiz: QuizSet, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    // All player state is keyed on quiz, so opening another quiz starts fresh.
    val questions = remember(quiz) { mutableStateOf<List<QuizQuestion>>(emptyList()) }
    val answers = remember(quiz) { mutableStateMapOf<Int, String>() }
    val score = remember(quiz) { mutableStateOf<Int?>(null) }
    // A one-time read, not a flow. The list only changes again through the reload after
    // submitting.
    LaunchedEffect(quiz) { questions.value = viewModel.dao.getQuizQuestionsForSet(quiz.id) }
    Column(modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(quiz.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        questions.value.forEachIndexed { index, q ->
            Text("${index + 1}. ${q.question} (${q.questionType})", fontWeight = FontWeight.SemiBold)
            // The answer string is the typed text for INT, the option text for MCQ, or chosen
            // options joined by "||" for MSQ.
            val answer = answers[q.id].orEmpty()
            when (q.questionType) {
                "INT" -> OutlinedTextField(
                    value = answer,
                    onValueChange = { answers[q.id] = it },
                    label = { Text("Answer ${index + 1}") },
                    singleLine = true
                )
                else -> q.optionsString.split("||").forEach { option ->
                    val chosen = answer.split("||").filter { it.isNotBlank() }
                    // MSQ toggles the option and keeps the order it was picked in: with "A"
                    // chosen, tapping "C" gives "A||C", and tapping "A" then gives "C". Other
                    // types just replace the answer with the tapped option.
                    val pick = {
                        answers[q.id] = if (q.questionType == "MSQ") {
                            (if (option in chosen) chosen - option else chosen + option).joinToString("||")
                        } else option
                    }
                    Row(modifier = Modifier.fillMaxWidth().clickable { pick() }, verticalAlignment = Alignment.CenterVertically) {
                        // For MCQ, chosen holds just the one stored option, so exactly that radio
                        // button is checked.
                        if (q.questionType == "MSQ") Checkbox(option in chosen, { pick() }) else RadioButton(option in chosen, { pick() })
                        Text(option)
                    }
                }
            }
            // Correction text shows only after submitting. It uses isCorrect from the reloaded
            // questions.
            if (score.value != null) {
                Text(if (q.isCorrect == true) "Correct" else "Answer: ${q.correctAnswer.replace("||", ", ")}")
            }
        }
        score.value?.let { Text("Score: $it / ${questions.value.size}", style = MaterialTheme.typography.titleMedium) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Disabled until questions have loaded, and after one submit. The player gives no way
            // to submit twice.
            Button(enabled = score.value == null && questions.value.isNotEmpty(), onClick = {
                scope.launch {
                    // submitQuiz stores answers and grades. The reload then brings back the stored
                    // isCorrect values for the correction lines.
                    score.value = viewModel.submitQuiz(questions.value, answers)
                    questions.value = viewModel.dao.getQuizQuestionsForSet(quiz.id)
                }
            }) { Text("Submit") }
            OutlinedButton(onClick = onClose) { Text("Close quiz") }
        }
    }
}

/** Flashcards: generate a deck from the attached note, the decks, and studying one. */
@Composable
fun FlashcardsTab(viewModel: StudyMateViewModel) {
    val decks by remember { viewModel.dao.getAllFlashcardSets() }.collectAsState(initial = emptyList())
    val openDeck = remember { mutableStateOf<FlashcardSet?>(null) }
    val count = remember { mutableStateOf("10") }
    openDeck.value?.let { deck ->
        DeckStudy(viewModel, deck) { openDeck.value = null }
        return
    }
    Column(modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CountField(count, "Cards")
        // Same clamp as quizzes, defaulting to 10 when the text is empty or too long.
        AttachedNoteHeader(viewModel, "Generate flashcards") { viewModel.generateFlashcards(count.value.toIntOrNull()?.coerceIn(1, 50) ?: 10) }
        decks.forEach { deck ->
            Card(modifier = Modifier.fillMaxWidth().clickable { openDeck.value = deck }) {
                FlashcardsDeckCardContent(viewModel, deck)(this)
            }
        }
    }
}

@Composable
private fun DeckStudy(viewModel: StudyMateViewModel, deck: FlashcardSet, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    // A flow, so each known flag written below comes back into cards and into the counts.
    val cards by remember(deck) { viewModel.dao.getFlashcardItemsForSet(deck.id) }.collectAsState(initial = emptyList())
    val index = remember(deck) { mutableIntStateOf(0) }
    val flipped = remember(deck) { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(deck.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        // The index can go past the last card. getOrNull then gives null, which shows the finished
        // summary.
        val card = cards.getOrNull(index.intValue)
        if (card == null) {
            // Counts the known flags currently stored across the whole deck.
            Text("Deck finished: ${cards.count { it.isKnown }} of ${cards.size} known")
        } else {
            Text("Card ${index.intValue + 1} of ${cards.size}" + if (card.isKnown) " (known)" else "")
            Card(modifier = Modifier.fillMaxWidth().clickable { flipped.value = !flipped.value }) {
                Text(if (flipped.value) card.answer else card.question, modifier = Modifier.padding(24.dp), style = MaterialTheme.typography.titleMedium)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { flipped.value = !flipped.value }) { Text("Flip") }
                // Both buttons store the flag, turn the card back to its question, and move on.
                // The write is launched without waiting, so the index advances at once.
                listOf("Known" to true, "Not yet" to false).forEach { (label, known) ->
                    Button(onClick = {
                        scope.launch { viewModel.dao.updateFlashcardItem(card.copy(isKnown = known)) }
                        flipped.value = false
                        index.intValue++
                    }) { Text(label) }
                }
            }
        }
        // Shown in both the finished and in-progress views, so the deck can always be left.
        OutlinedButton(onClick = onClose) { Text("Close deck") }
    }
}
