/*
 * Shows a short toast announcing mind map generation, using the application as context.
 */
package com.example.ui

import android.app.Application
import android.widget.Toast

internal fun showGeneratingMindMap(viewModel: StudyMateViewModel) {
    Toast.makeText(viewModel.getApplication<Application>(), "Generating mind map...", Toast.LENGTH_SHORT).show()
}
