/*
 * Shows a short toast reporting a failed export with the exception's localized message.
 */
package com.example.ui

import android.content.Context
import android.widget.Toast

fun showMindMapExportError(context: Context, e: Exception) {
    Toast.makeText(context, "Export error: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
}
