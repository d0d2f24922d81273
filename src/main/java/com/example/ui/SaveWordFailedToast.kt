/*
 * Shows a short toast reporting a failed save with the exception's localized message.
 */
package com.example.ui

import android.widget.Toast

fun StudyMateViewModel.showSaveFailedToast(e: Exception) {
    Toast.makeText(getApplication(), "Failed to save word: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
}
