/*
 * Planner screen: a form adds study events, and a lazy list shows the stored events from the DAO
 * flow. addStudyEvent parses the typed time strictly in the device's default time zone. Only a
 * non-blank subject with a parseable time reaches insertStudyEvent. Both the form's default time
 * and each row's displayed time use the same plannerFormat pattern, so a shown time can be typed
 * back as-is.
 */
package com.example.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import com.example.data.StudyEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * A new formatter on each call, because SimpleDateFormat keeps mutable state. Non-lenient, so an
 * out-of-range month, day, hour or minute is rejected instead of rolled over. Locale.US keeps the
 * digits ASCII.
 */
private fun plannerFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { isLenient = false }

/** Adds a study event for the subject at "yyyy-MM-dd HH:mm". */
fun StudyMateViewModel.addStudyEvent(subject: String, dateTime: String) {
    // runCatching turns both a parse exception and a null result into null, so any unreadable
    // input lands in the message branch below.
    val time = runCatching { plannerFormat().parse(dateTime.trim())!!.time }.getOrNull()
    // Neither the subject nor the time is trimmed before this check. A subject of only spaces
    // counts as blank.
    if (subject.isBlank() || time == null) {
        announceMessage("Enter a subject and a time as yyyy-MM-dd HH:mm")
        return
    }
    // Stores the trimmed subject and epoch milliseconds. The insert runs asynchronously, and the
    // list updates once the DAO flow emits.
    viewModelScope.launch { dao.insertStudyEvent(StudyEvent(subject = subject.trim(), studyTimeMillis = time)) }
}

/** Planner: add study events and work through them in time order. */
@Composable
fun PlannerSection(viewModel: StudyMateViewModel) {
    // remember creates the flow once per composition. The list is empty until the first emission.
    val events by remember { viewModel.dao.getAllStudyEvents() }.collectAsState(initial = emptyList())
    val subject = remember { mutableStateOf("") }
    // Defaults to one hour from now (3,600,000 ms), formatted with the same pattern the parser
    // expects.
    val dateTime = remember { mutableStateOf(plannerFormat().format(Date(System.currentTimeMillis() + 3_600_000))) }
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Plan a study session", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                OutlinedTextField(value = subject.value, onValueChange = { subject.value = it }, label = { Text("Subject") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = dateTime.value, onValueChange = { dateTime.value = it }, label = { Text("When (yyyy-MM-dd HH:mm)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // Only the subject is cleared after each tap. The time field keeps its text for
                // the next entry.
                Button(onClick = {
                    viewModel.addStudyEvent(subject.value, dateTime.value)
                    subject.value = ""
                }) { Text("Add session") }
            }
        }
        // One item per event, keyed and typed through the PlannerItem helpers with the current
        // events list.
        items(
            events.size,
            key = PlannerItemKeyLambda({ it.id }, events),
            contentType = PlannerItemContentTypeLambda(PlannerItemDefaultContentType, events)
        ) { index ->
            val event = events[index]
            Card(modifier = Modifier.fillMaxWidth()) {
                // Builds the row content and then invokes it with the Card's ColumnScope as
                // receiver.
                PlannerEventRowContent(event, plannerFormat().format(Date(event.studyTimeMillis)), viewModel)(this)
            }
        }
    }
}
