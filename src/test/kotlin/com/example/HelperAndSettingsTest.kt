/*
 * UI tests for the Helper chat and the Settings screen under Robolectric. Before each test a
 * GeminiStandIn that accepts only MY_GEMINI_API_KEY is started, and its url is set as the
 * GeminiNetwork base URL. tearDown stops it, clears the property and resets singletons. The tests
 * cover the helper's reply and how it persists across activity recreation, fallback across refused
 * keys and models, and the Teach again reply. They also cover adding and removing custom keys, and
 * a backup zip caught by registering an output stream on the Downloads MediaStore uri.
 */
package com.example

import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.example.data.ApiKeyEntry
import com.example.data.GeminiNetwork
import com.example.data.NoteEntry
import com.example.stubs.GeminiStandIn
import com.example.ui.StudyMateViewModel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelperAndSettingsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    init {
        ApplySnapshotChanges.register()
    }

    private lateinit var gemini: GeminiStandIn
    /**
     * A getter, so each access resolves the ViewModel of the current activity.
     */
    private val viewModel get() = ViewModelProvider(compose.activity)[StudyMateViewModel::class.java]

    @Before
    fun startGemini() {
        gemini = GeminiStandIn(0, setOf("MY_GEMINI_API_KEY"))
        System.setProperty(GeminiNetwork.BASE_URL_PROPERTY, gemini.url)
    }

    @After
    fun tearDown() {
        gemini.stop()
        System.clearProperty(GeminiNetwork.BASE_URL_PROPERTY)
        resetAppSingletons()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun ask(question: String) {
        compose.onNodeWithText("Ask the helper").performTextInput(question)
        compose.onNodeWithContentDescription("Send").performClick()
    }

    /**
     * The reply text the tests expect GeminiStandIn to give for the question they ask.
     */
    private val answer = "Here is how to work on \"What is 2+2?\": break it into small steps and check each one."

    @Test
    fun helperStreamsAReplyThatIsKeptAcrossRestarts() {
        compose.onNodeWithText("Helper").performClick()
        ask("What is 2+2?")
        waitUntil { shown(answer) }
        // The activity is rebuilt, and the same answer must still be on screen afterwards.
        compose.activityRule.scenario.recreate()
        waitUntil { shown(answer) }
        // A new ViewModel reads the stored history, which shows that both messages were saved in
        // order.
        val restored = StudyMateViewModel(compose.activity.application)._chatHistory.value
        assertEquals(listOf("User" to "What is 2+2?", "Gemini" to answer), restored.map { it.sender to it.text })
    }

    @Test
    fun refusedKeysAreMarkedAndSkippedUntilAllFail() {
        // This extra key is refused by GeminiStandIn. The chat must mark it not working and still
        // answer with another key.
        runBlocking { viewModel.dao.insertApiKey(ApiKeyEntry(key = "expired-key", label = "Old")) }
        compose.onNodeWithText("Helper").performClick()
        ask("What is 2+2?")
        waitUntil { shown(answer) }
        assertFalse(runBlocking { viewModel.dao.getAllApiKeysDirect() }.single().isWorking)
        // Both calls used gemini-3.5-flash: first with the refused key, then with the fallback
        // key.
        assertEquals(listOf("gemini-3.5-flash", "gemini-3.5-flash"), gemini.models)
        compose.onNodeWithText("Active API Key reached limit/failed on gemini-3.5-flash. Auto-routing to fallback key...").assertExists()

        gemini.stop()
        // With an empty accepted set, every key fails.
        gemini = GeminiStandIn(0, emptySet())
        System.setProperty(GeminiNetwork.BASE_URL_PROPERTY, gemini.url)
        ask("And 3+3?")
        waitUntil { compose.onAllNodes(hasText("Sorry, I had an error responding: HTTP 400", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // When every key fails, the helper tries gemini-3.5-flash, then gemini-2.5-flash, and then
        // shows the HTTP 400 error.
        assertEquals(listOf("gemini-3.5-flash", "gemini-2.5-flash"), gemini.models)
    }

    @Test
    fun teachAgainAddsAReplyInANewStyle() {
        compose.onNodeWithText("Helper").performClick()
        ask("What is 2+2?")
        waitUntil { shown(answer) }
        compose.onNodeWithText("Teach again").performClick()
        waitUntil { shown("Let me explain it another way: think of \"What is 2+2?\" as a story, step by step.") }
        // Three messages: the question, the first answer and the re-taught answer.
        assertEquals(3, viewModel._chatHistory.value.size)
    }

    @Test
    fun customKeysAreAddedListedAndRemoved() {
        compose.onNodeWithText("Settings").performClick()
        // A key with a label but an empty key field is not added, so only Main appears in the
        // list.
        compose.onNodeWithText("Label").performTextInput("Blank")
        compose.onNodeWithText("Add key").performClick()
        compose.onNodeWithText("Label").performTextInput("Main")
        compose.onNodeWithText("API key").performTextInput("abcd-efgh-ijkl")
        compose.onNodeWithText("Add key").performClick()
        // Keys are listed masked to their first and last four characters, so abcd-efgh-ijkl shows
        // as abcd...ijkl.
        waitUntil { shown("abcd...ijkl") }
        compose.onNodeWithText("Status: Working & Pool Active").assertExists()
        val key = runBlocking { viewModel.dao.getAllApiKeysDirect() }.single()
        assertEquals("Main", key.label)
        compose.onNodeWithTag("remove_key_btn_${key.id}").performClick()
        waitUntil { !shown("abcd...ijkl") }
    }

    @Test
    fun backupZipHoldsTheMetadataAndTheNotesFiles() {
        val file = File(compose.activity.filesDir, "lens.pdf").apply { writeText("%PDF lens") }
        runBlocking {
            viewModel.dao.insertNote(NoteEntry(title = "lens.pdf", content = "", fileType = "PDF", filePath = file.path, subject = "Physics", chapter = "Optics"))
            viewModel.dao.insertApiKey(ApiKeyEntry(key = "AIzaBackupSecret", label = "Main"))
        }
        val zip = ByteArrayOutputStream()
        shadowOf(compose.activity.contentResolver).apply {
            // Together with the stream registered on Downloads/1, this captures whatever the
            // export writes into the new Downloads entry.
            setNextDatabaseIdForInserts(0)
            registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), zip)
        }
        compose.onNodeWithText("Settings").performClick()
        // Export backup is below the visible area, so the scrollable container is scrolled to it
        // first.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Export backup"))
        compose.onNodeWithText("Export backup").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Backup saved to your Downloads folder" }

        val entries = mutableMapOf<String, String>()
        // Reads every zip entry into a map from name to text. generateSequence stops when
        // nextEntry returns null.
        ZipInputStream(ByteArrayInputStream(zip.toByteArray())).use { zin ->
            generateSequence { zin.nextEntry }.forEach { entries[it.name] = zin.readBytes().decodeToString() }
        }
        assertEquals("%PDF lens", entries["files/lens.pdf"])
        val metadata = JSONObject(entries.getValue("backup_metadata.json"))
        val note = metadata.getJSONArray("notes").getJSONObject(0)
        assertEquals("lens.pdf", note.getString("title"))
        // Inside the zip the note's file sits under files/, and the metadata keeps only the file
        // name as filePath.
        assertTrue(note.getString("filePath") == "lens.pdf")
        // The zip lands in the shared Downloads folder, so the keys' secret values stay out of it.
        assertEquals("Main", metadata.getJSONArray("api_keys").getJSONObject(0).getString("label"))
        assertFalse(metadata.toString().contains("AIzaBackupSecret"))
    }
}
