/*
 * Shows a long toast with the absolute path of the PDF saved to app-private downloads storage.
 */
package com.example.ui

import android.content.Context
import android.widget.Toast
import java.io.File

internal fun showSavedPathToast(context: Context, targetFile: File) {
    Toast.makeText(
        context,
        "Saved as PDF to private downloads: ${targetFile.absolutePath}",
        Toast.LENGTH_LONG
    ).show()
}
