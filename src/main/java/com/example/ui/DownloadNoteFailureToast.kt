/*
 * Shows a short toast saying a download failed, with the exception's localized message.
 */
package com.example.ui

import android.content.Context
import android.widget.Toast

fun downloadNoteFailureToast(context: Context, e: Exception) {
    Toast.makeText(context, "Failed to download: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
}
