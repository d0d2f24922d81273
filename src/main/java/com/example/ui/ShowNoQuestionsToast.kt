/*
 * Shows a short toast saying the quiz has no questions.
 */
package com.example.ui

import android.content.Context
import android.widget.Toast

internal fun showNoQuestionsToast(context: Context) {
    Toast.makeText(context, "No questions found for this quiz!", Toast.LENGTH_SHORT).show()
}
