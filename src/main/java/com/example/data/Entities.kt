package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

// One class per table of AppDatabase_Impl; property names are the column names.

@Entity(tableName = "notes")
data class NoteEntry(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val title: String,
    val content: String,
    val fileType: String,
    val filePath: String? = null,
    val subject: String,
    val chapter: String,
    val createdAt: Long = System.currentTimeMillis()
)

@Entity(tableName = "flashcard_sets")
data class FlashcardSet(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val title: String,
    val createdAt: Long = System.currentTimeMillis()
)

/**
 * setId holds the id of the FlashcardSet this card belongs to.
 */
@Entity(tableName = "flashcard_items")
data class FlashcardItem(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val setId: Int,
    val question: String,
    val answer: String,
    val isKnown: Boolean = false
)

@Entity(tableName = "quiz_sets")
data class QuizSet(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val title: String,
    val createdAt: Long = System.currentTimeMillis()
)

/**
 * userAnswer and isCorrect are nullable and stored as NULL until set, so isCorrect has three
 * states.
 */
@Entity(tableName = "quiz_questions")
data class QuizQuestion(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val quizSetId: Int,
    val question: String,
    val optionsString: String,
    val correctAnswer: String,
    val userAnswer: String? = null,
    val isCorrect: Boolean? = null,
    val questionType: String
)

@Entity(tableName = "study_events")
data class StudyEvent(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val subject: String,
    val studyTimeMillis: Long,
    val isCompleted: Boolean = false,
    val notified: Boolean = false
)

@Entity(tableName = "tasks")
data class TaskItem(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val title: String,
    val isCompleted: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)

/**
 * Keyed by the caller's dateString, so there is at most one row per string, and inserting the same
 * string replaces that row.
 */
@Entity(tableName = "study_progress")
data class StudyProgress(
    @PrimaryKey val dateString: String,
    val countCompleted: Int
)

@Entity(tableName = "api_keys")
data class ApiKeyEntry(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val key: String,
    val label: String,
    val isWorking: Boolean = true,
    val addedAt: Long = System.currentTimeMillis()
)
