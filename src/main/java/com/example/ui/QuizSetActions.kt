/*
 * Quiz-set card actions, each launched on the view model's scope so the work continues after the
 * card that started it leaves composition. Reattempt and answer-key both load the set's questions
 * first and show a toast if there are none. Delete removes the questions before the set.
 */
package com.example.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import com.example.data.QuizSet
import kotlinx.coroutines.launch

/**
 * Clears the stored answers and opens the quiz again; a set without questions only says so.
 */
internal fun reattemptQuizAction(viewModel: StudyMateViewModel, quiz: QuizSet, context: Context, activeQuizSet: MutableState<QuizSet?>) {
    // Answers are reset before activeQuizSet is set, so the player, which reads the questions once
    // when it opens, sees them blank.
    viewModel.viewModelScope.launch {
        val questions = viewModel.dao.getQuizQuestionsForSet(quiz.id)
        if (questions.isEmpty()) {
            showNoQuestionsToast(context)
            return@launch
        }
        // One update per question, so a quiz with n questions makes n DAO writes before it
        // reopens.
        questions.forEach { viewModel.dao.updateQuizQuestion(it.copy(userAnswer = null, isCorrect = null)) }
        activeQuizSet.value = quiz
    }
}

/**
 * Writes the questions with their correct answers as a PDF in Downloads.
 */
internal fun downloadAnswerKeyAction(viewModel: StudyMateViewModel, context: Context, quiz: QuizSet) {
    viewModel.viewModelScope.launch {
        try {
            val questions = viewModel.dao.getQuizQuestionsForSet(quiz.id)
            if (questions.isEmpty()) {
                showNoQuestionsToast(context)
                return@launch
            }
            // A stored answer like "A||C" is printed as "Answer: A, C", under a 1-based question
            // number, with a blank line between questions.
            val text = questions.mapIndexed { index, q ->
                "Q${index + 1}. ${q.question}\nAnswer: ${q.correctAnswer.split("||").joinToString(", ")}"
            }.joinToString("\n\n")
            // Any failure while loading or writing is caught below and shown as a download-failed
            // toast.
            writePdfToDownloads(viewModel, context, "${quiz.title} Answer Key", text)
        } catch (e: Exception) {
            showDownloadFailedToast(context, e)
        }
    }
}

/** Deletes the quiz set with its questions. */
internal fun deleteQuizSetAction(viewModel: StudyMateViewModel, quiz: QuizSet) {
    viewModel.viewModelScope.launch {
        // Questions first, then the set.
        viewModel.dao.deleteQuizQuestionsForSet(quiz.id)
        viewModel.dao.deleteQuizSet(quiz.id)
    }
}
