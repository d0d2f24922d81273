/*
 * Declares the database operations on the nine tables. Flow queries re-emit whenever their table
 * changes, while the matching Direct queries return one snapshot in the same order. Parent and
 * child rows are deleted by separate calls, so removing a flashcard set or a quiz set takes both
 * its item delete and its set delete.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface StudyMateDao {
    // Notes (documents, text notes, mind maps and saved dictionary words)
    @Insert
    suspend fun insertNote(note: NoteEntry): Long

    @Update
    suspend fun updateNote(note: NoteEntry)

    @Delete
    suspend fun deleteNote(note: NoteEntry)

    @Query("SELECT * FROM notes ORDER BY createdAt DESC")
    fun getAllNotes(): Flow<List<NoteEntry>>

    /**
     * One-shot read for callers that need the current rows without observing changes.
     */
    @Query("SELECT * FROM notes ORDER BY createdAt DESC")
    suspend fun getAllNotesDirect(): List<NoteEntry>

    // Flashcards
    @Insert
    suspend fun insertFlashcardSet(set: FlashcardSet): Long

    @Insert
    suspend fun insertFlashcardItems(items: List<FlashcardItem>)

    @Update
    suspend fun updateFlashcardItem(item: FlashcardItem)

    @Query("SELECT * FROM flashcard_sets ORDER BY createdAt DESC")
    fun getAllFlashcardSets(): Flow<List<FlashcardSet>>

    @Query("SELECT * FROM flashcard_items WHERE setId = :setId ORDER BY id")
    fun getFlashcardItemsForSet(setId: Int): Flow<List<FlashcardItem>>

    /**
     * Removes only the set row; its items stay until deleteFlashcardItemsForSet runs.
     */
    @Query("DELETE FROM flashcard_sets WHERE id = :id")
    suspend fun deleteFlashcardSet(id: Int)

    @Query("DELETE FROM flashcard_items WHERE setId = :setId")
    suspend fun deleteFlashcardItemsForSet(setId: Int)

    @Query("SELECT * FROM flashcard_sets ORDER BY createdAt DESC")
    suspend fun getAllFlashcardSetsDirect(): List<FlashcardSet>

    @Query("SELECT * FROM flashcard_items ORDER BY id")
    suspend fun getAllFlashcardItemsDirect(): List<FlashcardItem>

    // Quizzes
    @Insert
    suspend fun insertQuizSet(set: QuizSet): Long

    @Insert
    suspend fun insertQuizQuestions(questions: List<QuizQuestion>)

    @Update
    suspend fun updateQuizQuestion(question: QuizQuestion)

    @Query("SELECT * FROM quiz_sets ORDER BY createdAt DESC")
    fun getAllQuizSets(): Flow<List<QuizSet>>

    @Query("SELECT * FROM quiz_questions WHERE quizSetId = :quizSetId ORDER BY id")
    suspend fun getQuizQuestionsForSet(quizSetId: Int): List<QuizQuestion>

    /**
     * Removes only the quiz set row; its questions need deleteQuizQuestionsForSet.
     */
    @Query("DELETE FROM quiz_sets WHERE id = :id")
    suspend fun deleteQuizSet(id: Int)

    @Query("DELETE FROM quiz_questions WHERE quizSetId = :quizSetId")
    suspend fun deleteQuizQuestionsForSet(quizSetId: Int)

    @Query("SELECT * FROM quiz_sets ORDER BY createdAt DESC")
    suspend fun getAllQuizSetsDirect(): List<QuizSet>

    @Query("SELECT * FROM quiz_questions ORDER BY id")
    suspend fun getAllQuizQuestionsDirect(): List<QuizQuestion>

    // Planner
    @Insert
    suspend fun insertStudyEvent(event: StudyEvent): Long

    @Query("SELECT * FROM study_events ORDER BY studyTimeMillis")
    fun getAllStudyEvents(): Flow<List<StudyEvent>>

    /**
     * An unknown id updates no row and raises no error.
     */
    @Query("UPDATE study_events SET isCompleted = 1 WHERE id = :id")
    suspend fun markStudyEventCompleted(id: Int)

    @Delete
    suspend fun deleteStudyEvent(event: StudyEvent)

    @Query("SELECT * FROM study_events ORDER BY studyTimeMillis")
    suspend fun getAllStudyEventsDirect(): List<StudyEvent>

    @Query("SELECT * FROM tasks ORDER BY createdAt DESC")
    suspend fun getAllTasksDirect(): List<TaskItem>

    /**
     * Null when no row has this date string.
     */
    @Query("SELECT * FROM study_progress WHERE dateString = :dateString")
    suspend fun getStudyProgress(dateString: String): StudyProgress?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStudyProgress(progress: StudyProgress)

    /**
     * Sorted as text, so the order is chronological only if the strings sort that way.
     */
    @Query("SELECT * FROM study_progress ORDER BY dateString")
    suspend fun getAllStudyProgressDirect(): List<StudyProgress>

    // Custom Gemini API keys
    @Insert
    suspend fun insertApiKey(key: ApiKeyEntry): Long

    @Update
    suspend fun updateApiKey(key: ApiKeyEntry)

    /**
     * Deleting an id that is not stored changes nothing.
     */
    @Query("DELETE FROM api_keys WHERE id = :id")
    suspend fun deleteApiKey(id: Int)

    /**
     * Oldest first by addedAt, and re-emitted after each change to api_keys.
     */
    @Query("SELECT * FROM api_keys ORDER BY addedAt")
    fun getAllApiKeys(): Flow<List<ApiKeyEntry>>

    @Query("SELECT * FROM api_keys ORDER BY addedAt")
    suspend fun getAllApiKeysDirect(): List<ApiKeyEntry>
}
