/*
 * Generates quizzes and flashcard decks from the attached note through Gemini, and grades quiz
 * answers. Both generators run inside generateFromNote, read the note with noteMaterial, make
 * their request through withGeminiKey, and then insert a new set whose id is copied into every
 * item. Multi-part options and answers are single strings joined by "||" throughout.
 */
package com.example.ui

import com.example.data.FlashcardItem
import com.example.data.FlashcardSet
import com.example.data.QuizQuestion
import com.example.data.QuizSet

/**
 * The [Q]/[A] line format asked for here is exactly what parseFlashcards reads back.
 */
private fun flashcardPrompt(count: Int) = "You are an AI Flashcard Generator. Create EXACTLY $count flashcards from the " +
    "provided study material, each as a question line starting with '[Q]' followed by its answer line starting with " +
    "'[A]'. No other text."

/** Generates a quiz of count questions from the attached note, kept as a quiz set titled after it. */
fun StudyMateViewModel.generateQuiz(count: Int) = generateFromNote { note ->
    val (material, images) = noteMaterial(note)
    val questions = withGeminiKey { generateAiQuizQuestions(it, count, material, images) }
    // Nothing is stored when no questions come back.
    if (questions.isEmpty()) throw Exception("No usable questions came back.")
    // The set title drops the note's last extension: "Lecture 3.pdf" becomes "Lecture 3 Quiz". A
    // title without a dot is kept whole. The new row id is narrowed to Int for quizSetId.
    val setId = dao.insertQuizSet(QuizSet(title = "${note.title.substringBeforeLast('.')} Quiz")).toInt()
    dao.insertQuizQuestions(questions.map { it.copy(quizSetId = setId) })
    announceMessage("Quiz ready: ${questions.size} questions")
}

/** Whether an answer is right: MCQ the one correct option, MSQ exactly the correct set, INT the same integer. */
internal fun isAnswerCorrect(question: QuizQuestion, answer: String): Boolean = when (question.questionType) {
    "MSQ" -> answer.split("||").filter { it.isNotBlank() }.toSet() == question.correctAnswer.split("||").toSet()
    "INT" -> answer.trim().toIntOrNull()?.let { it == question.correctAnswer.trim().toIntOrNull() } ?: false
    else -> answer == question.correctAnswer
}

/** Stores each answer and whether it is right; returns the score. */
suspend fun StudyMateViewModel.submitQuiz(questions: List<QuizQuestion>, answers: Map<Int, String>): Int {
    // Each question is written as it is graded. An unanswered question is stored with an empty
    // answer and graded with that.
    val marked = questions.map { q ->
        val answer = answers[q.id].orEmpty()
        q.copy(userAnswer = answer, isCorrect = isAnswerCorrect(q, answer)).also { dao.updateQuizQuestion(it) }
    }
    // The score is the count of questions graded correct.
    return marked.count { it.isCorrect == true }
}

/** [Q]/[A] blocks as question and answer pairs; a question without an answer is dropped. */
internal fun parseFlashcards(text: String): List<Pair<String, String>> {
    val cards = mutableListOf<Pair<String, String>>()
    var question = ""
    // Lines are trimmed first. "[Q] What is X?" followed by "[A] Y" gives ("What is X?", "Y"). A
    // second [Q] before an [A] replaces the first, an [A] with no pending question is skipped, and
    // all other lines are ignored.
    for (line in text.lines().map { it.trim() }) {
        if (line.startsWith("[Q]")) {
            question = line.substring(3).trim()
        } else if (line.startsWith("[A]") && question.isNotBlank()) {
            cards.add(question to line.substring(3).trim())
            question = ""
        }
    }
    return cards
}

/** Generates a deck of count flashcards from the attached note. */
fun StudyMateViewModel.generateFlashcards(count: Int) = generateFromNote { note ->
    val (material, images) = noteMaterial(note)
    // Only lines that parse into cards count. A reply with none fails below, and nothing is
    // stored.
    val cards = parseFlashcards(withGeminiKey { requestGeminiText(it, flashcardPrompt(count), material, images) })
    if (cards.isEmpty()) throw Exception("No usable flashcards came back.")
    val setId = dao.insertFlashcardSet(FlashcardSet(title = "${note.title.substringBeforeLast('.')} Cards")).toInt()
    dao.insertFlashcardItems(cards.map { (q, a) -> FlashcardItem(setId = setId, question = q, answer = a) })
    announceMessage("Deck ready: ${cards.size} cards")
}
