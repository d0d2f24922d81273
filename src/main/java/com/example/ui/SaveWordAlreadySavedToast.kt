/*
 * Shows a short application-context toast saying the word is already saved.
 */
package com.example.ui

import android.widget.Toast

fun StudyMateViewModel.showAlreadySavedToast(word: String) {
    Toast.makeText(getApplication(), "\"$word\" is already saved in your dictionary notes!", Toast.LENGTH_SHORT).show()
}
