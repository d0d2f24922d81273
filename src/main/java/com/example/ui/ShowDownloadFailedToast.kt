/*
 * Shows a brief toast reporting a failed answer-key download with the exception's localized
 * message.
 */
package com.example.ui

import android.content.Context
import android.widget.Toast

internal fun showDownloadFailedToast(context: Context, e: Exception) {
    Toast.makeText(context, "Failed to download answer key: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
}
