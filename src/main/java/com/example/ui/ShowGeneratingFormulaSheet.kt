/*
 * Shows a short toast announcing formula sheet generation, using the view model's application as
 * context.
 */
package com.example.ui

import android.app.Application
import android.widget.Toast

internal fun showGeneratingFormulaSheet(viewModel: StudyMateViewModel) {
    Toast.makeText(viewModel.getApplication<Application>(), "Generating formula sheet...", Toast.LENGTH_SHORT).show()
}
