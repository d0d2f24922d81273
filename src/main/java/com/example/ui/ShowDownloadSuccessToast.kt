/*
 * Shows a long toast naming the downloaded file, with .pdf appended to the given title.
 */
package com.example.ui

import android.content.Context
import android.widget.Toast

internal fun showDownloadSuccessToast(context: Context, pdfTitle: String) {
    Toast.makeText(context, "Successfully downloaded: ${pdfTitle}.pdf to your Downloads folder!", Toast.LENGTH_LONG).show()
}
