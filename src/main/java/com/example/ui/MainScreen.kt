package com.example.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

private val SECTIONS: List<Pair<String, ImageVector>> = listOf(
    "Study" to Icons.Default.School,
    "Helper" to Icons.Default.Chat,
    "Dictionary" to Icons.AutoMirrored.Filled.MenuBook,
    "Planner" to Icons.Default.CalendarMonth,
    "Settings" to Icons.Default.Settings
)

private val SUB_TABS = listOf("Notes", "Summarizer", "Quizzes", "Flashcards", "Mindmap")

/** The app's sections; Study holds the sub-tabs of viewModel.selectedSubTab. */
@Composable
fun MainScreen(viewModel: StudyMateViewModel) {
    var section by rememberSaveable { mutableStateOf("Study") }
    Scaffold(
        bottomBar = {
            NavigationBar {
                SECTIONS.forEach { (name, icon) ->
                    NavigationBarItem(
                        selected = section == name,
                        onClick = { section = name },
                        icon = { Icon(icon, contentDescription = null) },
                        label = { Text(name) }
                    )
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            when (section) {
                "Study" -> StudySection(viewModel)
                "Helper" -> HelperSection(viewModel)
                "Dictionary" -> DictionarySection(viewModel)
                "Planner" -> PlannerSection(viewModel)
                "Settings" -> SettingsSection(viewModel)
            }
        }
    }
}

@Composable
private fun StudySection(viewModel: StudyMateViewModel) {
    val subTab = viewModel.selectedSubTab.value
    Column(modifier = Modifier.fillMaxSize()) {
        ScrollableTabRow(selectedTabIndex = SUB_TABS.indexOf(subTab).coerceAtLeast(0), edgePadding = 0.dp) {
            SUB_TABS.forEach { tab ->
                Tab(selected = tab == subTab, onClick = { viewModel.selectedSubTab.value = tab }, text = { Text(tab) })
            }
        }
        when (subTab) {
            "Notes" -> NotesTab(viewModel)
            "Summarizer" -> SummarizerTab(viewModel)
            "Mindmap" -> MindmapTab(viewModel)
            "Quizzes" -> QuizzesTab(viewModel)
            "Flashcards" -> FlashcardsTab(viewModel)
        }
    }
}
