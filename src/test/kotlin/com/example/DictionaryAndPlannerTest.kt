/*
 * Drives the Dictionary and Planner screens of MainActivity with Compose UI tests under
 * Robolectric. Before each test a DictionaryStandIn is started and its url is put into the
 * DictionaryNetwork base URL property. tearDown stops it, clears the property and resets the app
 * singletons. Tests find fields by their label, type and click. They then wait, with waitUntil,
 * for visible text through shown or for the latest toast text. Last, they read the database
 * through the dao of the activity's StudyMateViewModel.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.example.data.DictionaryNetwork
import com.example.stubs.DictionaryStandIn
import com.example.ui.StudyMateViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DictionaryAndPlannerTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    init {
        ApplySnapshotChanges.register()
    }

    private lateinit var dictionary: DictionaryStandIn
    /**
     * A getter, so each access looks up the ViewModel from the current activity.
     */
    private val dao get() = ViewModelProvider(compose.activity)[StudyMateViewModel::class.java].dao

    @Before
    fun startDictionary() {
        dictionary = DictionaryStandIn(0)
        System.setProperty(DictionaryNetwork.BASE_URL_PROPERTY, dictionary.url)
    }

    @After
    fun tearDown() {
        dictionary.stop()
        System.clearProperty(DictionaryNetwork.BASE_URL_PROPERTY)
        resetAppSingletons()
    }

    /**
     * True when at least one node shows exactly this text; it is used as a polling condition.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun search(word: String) {
        // search runs several times per test on the same field, so the old word is cleared first.
        compose.onNodeWithText("Word").performTextClearance()
        compose.onNodeWithText("Word").performTextInput(word)
        compose.onNodeWithContentDescription("Search").performClick()
    }

    @Test
    fun lookUpShowsEntriesOrSaysWhyNot() {
        compose.onNodeWithText("Dictionary").performClick()
        search("photon")
        waitUntil { shown("1. a quantum of electromagnetic radiation; an elementary particle that is its own antiparticle") }
        compose.onNodeWithText("noun").assertExists()

        // An unknown word gets a "no definitions" message, not a connection error.
        search("qwertyzz")
        waitUntil { shown("No definitions found for \"qwertyzz\".") }

        // Once the dictionary server is stopped, the next search cannot connect and shows the
        // network message.
        dictionary.stop()
        search("photon")
        waitUntil { shown("Unable to connect to dictionary. Please check your network connection.") }
    }

    @Test
    fun savedWordsAreKeptOnceAndRemoved() {
        compose.onNodeWithText("Dictionary").performClick()
        search("photon")
        waitUntil { shown("Save word") }
        compose.onNodeWithText("Save word").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "\"photon\" successfully bookmarked to your dictionary!" }
        // A second save adds no row: the toast says the word is already saved, and only one note
        // exists.
        compose.onNodeWithText("Save word").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "\"photon\" is already saved in your dictionary notes!" }
        val saved = runBlocking { dao.getAllNotesDirect() }.single()
        assertEquals("DICTIONARY", saved.fileType)
        assertTrue(saved.content.contains("a quantum of electromagnetic radiation"))

        waitUntil { shown("Photon") }
        // The delete button is scrolled into view before the click.
        compose.onNodeWithTag("delete_saved_word_btn").performScrollTo().performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Removed from dictionary notes." }
        assertTrue(runBlocking { dao.getAllNotesDirect() }.isEmpty())
    }

    @Test
    fun plannedSessionsAreListedCompletedAndDeleted() {
        compose.onNodeWithText("Planner").performClick()
        // The later session is entered first, so the order checked below must come from the stored
        // times, not from the order of insertion.
        for ((subject, time) in listOf("Optics" to "2030-01-02 10:00", "Algebra" to "2030-01-01 09:30")) {
            compose.onNodeWithText("Subject").performTextInput(subject)
            compose.onNodeWithText("When (yyyy-MM-dd HH:mm)").performTextClearance()
            compose.onNodeWithText("When (yyyy-MM-dd HH:mm)").performTextInput(time)
            compose.onNodeWithText("Add session").performClick()
            waitUntil { shown("Scheduled focus: $time") }
        }
        val events = runBlocking { dao.getAllStudyEventsDirect() }
        // Events come back earliest first: Algebra before Optics.
        assertEquals(listOf("Algebra", "Optics"), events.map { it.subject })

        compose.onNodeWithTag("mark_event_completed_${events[0].id}").performScrollTo().performClick()
        waitUntil { shown("COMPLETED") }
        // Progress is keyed by today's date in yyyy-MM-dd, not by the session's planned time.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        waitUntil { runBlocking { dao.getStudyProgress(today) }?.countCompleted == 1 }

        // events[1] is Optics, so deleting it leaves only Algebra.
        compose.onNodeWithTag("delete_planner_event_${events[1].id}").performScrollTo().performClick()
        waitUntil { runBlocking { dao.getAllStudyEventsDirect() }.map { it.subject } == listOf("Algebra") }
    }
}
