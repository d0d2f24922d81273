package com.example.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import java.io.File

/** Shows one note: PDF pages, text, an image or a mind map. */
@Composable
internal fun NoteViewer(viewer: ActiveViewer, onClose: () -> Unit) {
    val title = when (viewer) {
        is ActiveViewer.PdfNote -> viewer.title
        is ActiveViewer.TextNote -> viewer.title
        is ActiveViewer.ImageNote -> viewer.title
        is ActiveViewer.MindMapNote -> viewer.title
    }
    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Close viewer") }
            Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        when (viewer) {
            is ActiveViewer.PdfNote -> PdfPages(viewer.path)
            is ActiveViewer.TextNote -> Text(viewer.content, modifier = Modifier.padding(16.dp).verticalScroll(rememberScrollState()).testTag("text_viewer"))
            is ActiveViewer.ImageNote -> {
                val bitmap = remember(viewer.path) { BitmapFactory.decodeFile(viewer.path) }
                if (bitmap != null) {
                    Image(bitmap.asImageBitmap(), contentDescription = title, modifier = Modifier.fillMaxWidth().padding(16.dp))
                } else {
                    Text("This image can't be shown.", modifier = Modifier.padding(16.dp))
                }
            }
            is ActiveViewer.MindMapNote -> AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        webViewClient = WebViewClient()
                        loadDataWithBaseURL(null, mindMapHtml(viewer.content), "text/html", "UTF-8", null)
                    }
                },
                modifier = Modifier.fillMaxSize().testTag("mind_map_viewer")
            )
        }
    }
}

/** The mind map page: its outline inside the .diagram-wrapper that the image export measures. */
internal fun mindMapHtml(content: String): String =
    "<html><body data-rendered=\"true\"><div class=\"diagram-wrapper\"><pre>${TextUtils.htmlEncode(content)}</pre></div></body></html>"

@Composable
private fun PdfPages(path: String) {
    val pageCount = remember(path) {
        runCatching {
            ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY).use { fd -> PdfRenderer(fd).use { it.pageCount } }
        }.getOrDefault(0)
    }
    val pageIndex = remember(path) { mutableIntStateOf(0) }
    val bitmap = remember(path) { mutableStateOf<Bitmap?>(null) }
    val renderError = remember(path) { mutableStateOf(false) }
    LaunchedEffect(path, pageIndex.intValue) { renderPdfPage(path, pageIndex.intValue, bitmap, renderError) }
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(enabled = pageIndex.intValue > 0, onClick = { pageIndex.intValue-- }) { Text("Previous") }
            Text("Page ${pageIndex.intValue + 1} of $pageCount")
            TextButton(enabled = pageIndex.intValue < pageCount - 1, onClick = { pageIndex.intValue++ }) { Text("Next") }
        }
        val shown = bitmap.value
        when {
            renderError.value -> Text("This PDF can't be shown.")
            shown != null -> Image(shown.asImageBitmap(), contentDescription = "PDF page", modifier = Modifier.fillMaxWidth())
        }
    }
}
