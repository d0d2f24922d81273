/*
 * Exercises the data layer under Robolectric through a real StudyMateViewModel and its dao: notes,
 * chapters, quiz sets, flashcard decks, study events, custom API keys, chat history and the AI
 * quiz parser. Each test writes through viewModel or dao calls. It reads back either the first
 * emission of a Flow query or a Direct query. ViewModel actions that finish later are followed by
 * waitUntil, which polls a Direct query until the expected state appears. tearDown calls
 * resetAppSingletons after every test.
 */
package com.example

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.data.ApiKeyEntry
import com.example.data.FlashcardItem
import com.example.data.FlashcardSet
import com.example.data.NoteEntry
import com.example.data.QuizQuestion
import com.example.data.QuizSet
import com.example.data.StudyEvent
import com.example.ui.StudyMateViewModel
import com.example.ui.StudyMateViewModelAddCustomKey
import com.example.ui.createDocumentNote
import com.example.ui.deleteQuizSetAction
import com.example.data.GeminiNetwork
import com.example.ui.generateAiQuizQuestions
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own viewModel and
     * dao fields.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val viewModel = StudyMateViewModel(app)
    private val dao = viewModel.dao

    @After
    fun tearDown() = resetAppSingletons()

    @Test
    fun notesAreInsertedReadUpdatedAndDeleted() = runBlocking {
        // Passing "Jpeg" as the type comes back as fileType IMAGE, and the path is stored
        // unchanged.
        viewModel.createDocumentNote("Jpeg", "Cell", "/none/cell.jpeg", "Biology", "Cells")
        val note = dao.getAllNotes().first().single()
        assertEquals("IMAGE", note.fileType)
        assertEquals("/none/cell.jpeg", note.filePath)
        // filePath is nullable: an update that sets it to null is stored, and it reads back as
        // null.
        dao.updateNote(note.copy(title = "Cell diagram", filePath = null))
        val updated = dao.getAllNotesDirect().single()
        assertEquals("Cell diagram", updated.title)
        assertNull(updated.filePath)
        dao.deleteNote(updated)
        assertTrue(dao.getAllNotes().first().isEmpty())
    }

    @Test
    fun deletingAChapterRemovesItsNotesAndTheirFiles() = runBlocking {
        viewModel.addSubject("Physics")
        viewModel.addChapter("Physics", "Optics")
        viewModel.addChapter("Physics", "Waves")
        val optics = File(app.filesDir, "lens.pdf").apply { writeText("lens") }
        val waves = File(app.filesDir, "sound.pdf").apply { writeText("sound") }
        viewModel.createDocumentNote("pdf", "Lens", optics.path, "Physics", "Optics")
        viewModel.createDocumentNote("pdf", "Sound", waves.path, "Physics", "Waves")

        // Only Optics goes: its note row and its file on disk are removed, while the Waves note
        // and file stay.
        viewModel.deleteChapter("Physics", "Optics")
        // deleteChapter finishes asynchronously, so the test polls until exactly one note is left
        // before it checks anything.
        waitUntil { runBlocking { dao.getAllNotesDirect().size == 1 } }

        assertEquals("Sound", dao.getAllNotesDirect().single().title)
        assertFalse(optics.exists())
        assertTrue(waves.exists())
        assertEquals(listOf("Waves"), viewModel.chaptersOf("Physics"))
        // Chapters are kept in prefs as a string set of subject::chapter keys, so after the delete
        // only Physics::Waves remains.
        assertEquals(setOf("Physics::Waves"), viewModel.prefs.getStringSet("chapters", null))
    }

    @Test
    fun quizQuestionsKeepNullableAnswersAndGoWithTheirSet() = runBlocking {
        // insertQuizSet returns the new row id, which is narrowed to Int to fill quizSetId.
        val setId = dao.insertQuizSet(QuizSet(title = "Optics quiz")).toInt()
        val otherId = dao.insertQuizSet(QuizSet(title = "Other")).toInt()
        // The INT question has an empty options string. The MCQ question separates its options
        // with ||.
        dao.insertQuizQuestions(listOf(
            QuizQuestion(quizSetId = setId, question = "2+2?", optionsString = "", correctAnswer = "4", questionType = "INT"),
            QuizQuestion(quizSetId = otherId, question = "Kept?", optionsString = "Yes||No", correctAnswer = "Yes", questionType = "MCQ")
        ))
        val question = dao.getQuizQuestionsForSet(setId).single()
        // A new question has neither an answer nor a verdict: both are null, not empty or false.
        assertNull(question.userAnswer)
        assertNull(question.isCorrect)
        dao.updateQuizQuestion(question.copy(userAnswer = "4", isCorrect = true))
        assertEquals(true, dao.getQuizQuestionsForSet(setId).single().isCorrect)
        assertEquals(2, dao.getAllQuizSets().first().size)

        // A newly built QuizSet that carries the stored id is enough to delete the set. Its
        // questions go with it, and the other set's question stays.
        deleteQuizSetAction(viewModel, QuizSet(id = setId, title = "Optics quiz"))
        waitUntil { runBlocking { dao.getAllQuizSetsDirect().size == 1 } }
        assertTrue(dao.getQuizQuestionsForSet(setId).isEmpty())
        assertEquals("Kept?", dao.getAllQuizQuestionsDirect().single().question)
    }

    @Test
    fun flashcardDecksUpdateCardsAndDeleteThemWithTheDeck() = runBlocking {
        val deckId = dao.insertFlashcardSet(FlashcardSet(title = "Optics cards")).toInt()
        dao.insertFlashcardItems(listOf(
            FlashcardItem(setId = deckId, question = "Focal length?", answer = "f"),
            FlashcardItem(setId = deckId, question = "Snell?", answer = "n1 sin a = n2 sin b")
        ))
        val first = dao.getFlashcardItemsForSet(deckId).first().first()
        dao.updateFlashcardItem(first.copy(isKnown = true))
        // Items come back in insertion order, and only the first card was marked known, so the
        // result is [true, false].
        assertEquals(listOf(true, false), dao.getFlashcardItemsForSet(deckId).first().map { it.isKnown })

        // Deleting the deck also clears its cards, as the Direct item query shows once the deck
        // list is empty.
        viewModel.deleteFlashcardSet(deckId)
        waitUntil { runBlocking { dao.getAllFlashcardSets().first().isEmpty() } }
        assertTrue(dao.getAllFlashcardItemsDirect().isEmpty())
    }

    @Test
    fun completingEventsCountsTodaysProgress() = runBlocking {
        val late = dao.insertStudyEvent(StudyEvent(subject = "Late", studyTimeMillis = 2_000)).toInt()
        val early = dao.insertStudyEvent(StudyEvent(subject = "Early", studyTimeMillis = 1_000)).toInt()
        // Events are ordered by studyTimeMillis ascending, so Early (1000) comes before Late
        // (2000) even though it was inserted second.
        assertEquals(listOf("Early", "Late"), dao.getAllStudyEvents().first().map { it.subject })

        // Events are completed one at a time, and both count toward the same single progress row,
        // which reaches 2 after the second.
        viewModel.completeStudyEvent(early, "Early")
        waitUntil { runBlocking { dao.getAllStudyProgressDirect().isNotEmpty() } }
        viewModel.completeStudyEvent(late, "Late")
        waitUntil { runBlocking { dao.getAllStudyProgressDirect().single().countCompleted == 2 } }
        assertTrue(dao.getAllStudyEventsDirect().all { it.isCompleted })

        // Removing one of the two completed events leaves one.
        viewModel.removeStudyEvent(dao.getAllStudyEventsDirect().first())
        waitUntil { runBlocking { dao.getAllStudyEventsDirect().size == 1 } }
    }

    @Test
    fun customKeysSkipBlanksAndKeepTheirStatus() = runBlocking {
        // The trailing () invokes what StudyMateViewModelAddCustomKey returns. The blank key is
        // skipped, so only the second call stores a row.
        StudyMateViewModelAddCustomKey(viewModel, "   ", "Blank")()
        StudyMateViewModelAddCustomKey(viewModel, "key-123456789", "Mine")()
        val key: ApiKeyEntry = dao.getAllApiKeys().first().single()
        // A new key starts out marked as working.
        assertTrue(key.isWorking)
        dao.updateApiKey(key.copy(isWorking = false))
        assertFalse(dao.getAllApiKeysDirect().single().isWorking)

        viewModel.removeCustomApiKey(key.id)
        waitUntil { runBlocking { dao.getAllApiKeysDirect().isEmpty() } }
    }

    @Test
    fun chatHistoryIsRestoredInOrder() {
        // Twelve messages in all: odd numbers are sent by User and even numbers by Gemini.
        val messages = (1..12).map { com.example.ui.ChatMessage(sender = if (it % 2 == 0) "Gemini" else "User", text = "m$it") }
        viewModel.saveChatHistory(messages)
        // A second ViewModel on the same app reads the saved history back, so the history outlives
        // the instance and keeps its order.
        assertEquals(messages, StudyMateViewModel(app)._chatHistory.value)
    }

    @Test
    fun quizParserKeepsMcqMsqIntAndDropsQuestionsWithoutAnswers() = runBlocking {
        // [A] marks a correct option, [O] a wrong one and [INT] an integer answer. The question
        // with no [A] and the one with an empty [INT] must both be dropped.
        val reply = """
            Here is your quiz.
            [Q] Capital of France?
            [A] Paris
            [O] Rome
            [O] Madrid
            [Q] Primary colours of light?
            [A] Red
            [A] Blue
            [O] Yellow
            [Q] 6 x 7?
            [INT] 42
            [Q] A question whose answer never came
            [O] Only a wrong option
            [Q] Blank integer answer
            [INT]
        """.trimIndent()
        // The test's own server with this fixed reply, in Gemini's response shape.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path gets the same JSON body, nested as candidates, then content, then parts, then
        // text.
        server.createContext("/") { exchange ->
            val body = Gson().toJson(mapOf("candidates" to listOf(mapOf("content" to mapOf("parts" to listOf(mapOf("text" to reply))))))).toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // Port 0 above lets the system pick a free port, and the real port is read back from the
        // server's address.
        System.setProperty(GeminiNetwork.BASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}/")
        try {
            // Five questions are requested, but only three survive parsing.
            val questions = generateAiQuizQuestions("key", 5, "Geography and arithmetic", null)
            assertEquals(listOf("MCQ", "MSQ", "INT"), questions.map { it.questionType })
            // MSQ answers are joined with ||, so Red and Blue give Red||Blue. The INT answer keeps
            // its digits.
            assertEquals(listOf("Paris", "Red||Blue", "42"), questions.map { it.correctAnswer })
            // The options are compared as a set, so their order doesn't matter; the correct answer
            // Paris is among them.
            assertEquals(setOf("Paris", "Rome", "Madrid"), questions[0].optionsString.split("||").toSet())
            assertEquals("", questions[2].optionsString)
        } finally {
            server.stop(0)
            // Cleared in finally so that later tests never reach this stopped server.
            System.clearProperty(GeminiNetwork.BASE_URL_PROPERTY)
        }
    }
}
