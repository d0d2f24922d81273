/*
 * Shows a short application-context toast confirming the word was bookmarked.
 */
package com.example.ui

import android.widget.Toast

fun StudyMateViewModel.showBookmarkedToast(word: String) {
    Toast.makeText(getApplication(), "\"$word\" successfully bookmarked to your dictionary!", Toast.LENGTH_SHORT).show()
}
