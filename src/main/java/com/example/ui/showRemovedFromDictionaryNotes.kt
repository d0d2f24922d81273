/*
 * Shows a short toast, using the application context, confirming removal from dictionary notes.
 */
package com.example.ui

import android.app.Application
import android.widget.Toast

fun StudyMateViewModel.showRemovedFromDictionaryNotes() {
    Toast.makeText(getApplication<Application>(), "Removed from dictionary notes.", Toast.LENGTH_SHORT).show()
}
