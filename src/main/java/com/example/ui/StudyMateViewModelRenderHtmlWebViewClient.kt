/*
 * Turns a page loaded in a WebView into a bitmap and delivers it, or null, through a
 * CompletableDeferred. When the page finishes loading, and after a 600 ms delay, a script measures
 * the diagram inside the .diagram-wrapper element and returns a "width,height" string. The Kotlin
 * callback parses that string, measures and lays out the WebView at that size, and draws it onto a
 * new bitmap. A load error, a body marked data-rendered="false", or an exception while drawing
 * completes the deferred with null. The first path to complete the deferred wins, because later
 * complete calls have no effect.
 */
package com.example.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import kotlinx.coroutines.CompletableDeferred

class StudyMateViewModelRenderHtmlWebViewClient(
    private val wv: WebView,
    private val result: CompletableDeferred<Bitmap?>,
    private val initialWidth: Int,
    private val initialHeight: Int
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        // The script tries each size source in turn: the SVG viewBox, then the SVG width and
        // height attributes, then a layout measurement of the wrapper that is at least 600 by 400.
        // Each result gets 32 pixels of padding, so a viewBox of "0 0 400 300" yields "432,332".
        // With no wrapper the script returns "800,500". Before measuring, the wrapper's display
        // and width styles are set to inline-block and auto, and they are restored afterwards.
        wv.postDelayed({
            wv.evaluateJavascript("""
                (function() {
                  var renderedAttr = document.body.getAttribute('data-rendered');
                  if (renderedAttr === 'false') return 'ERROR';
                  var wrapper = document.querySelector('.diagram-wrapper');
                  if (!wrapper) return '800,500';
                  var svg = wrapper.querySelector('svg');
                  if (svg) {
                    var viewbox = svg.getAttribute('viewBox');
                    if (viewbox) {
                      var parts = viewbox.trim().split(/[\s,]+/);
                      if (parts.length >= 4) {
                        var vbW = parseFloat(parts[2]);
                        var vbH = parseFloat(parts[3]);
                        if (!isNaN(vbW) && vbW > 0 && !isNaN(vbH) && vbH > 0) {
                          return Math.ceil(vbW + 32) + ',' + Math.ceil(vbH + 32);
                        }
                      }
                    }
                    var svgW = parseFloat(svg.getAttribute('width'));
                    var svgH = parseFloat(svg.getAttribute('height'));
                    if (!isNaN(svgW) && svgW > 0 && !isNaN(svgH) && svgH > 0) {
                      return Math.ceil(svgW + 32) + ',' + Math.ceil(svgH + 32);
                    }
                  }
                  var originalWidthStyle = wrapper.style.width;
                  var originalDisplay = wrapper.style.display;
                  wrapper.style.display = 'inline-block';
                  wrapper.style.width = 'auto';
                  var scrollW = wrapper.scrollWidth || wrapper.offsetWidth;
                  var scrollH = wrapper.scrollHeight || wrapper.offsetHeight;
                  var elements = wrapper.querySelectorAll('*');
                  var maxRight = 0;
                  var maxBottom = 0;
                  for (var i = 0; i < elements.length; i++) {
                    var rightVal = elements[i].offsetLeft + elements[i].offsetWidth;
                    var bottomVal = elements[i].offsetTop + elements[i].offsetHeight;
                    if (rightVal > maxRight) maxRight = rightVal;
                    if (bottomVal > maxBottom) maxBottom = bottomVal;
                  }
                  wrapper.style.display = originalDisplay;
                  wrapper.style.width = originalWidthStyle;
                  var finalW = Math.max(scrollW, maxRight, 600);
                  var finalH = Math.max(scrollH, maxBottom, 400);
                  return Math.ceil(finalW + 32) + ',' + Math.ceil(finalH + 32);
                })()
            """.trimIndent()) { value ->
                val cleaned = value?.replace("\"", "")?.trim()
                // The script's result arrives JSON-encoded, so its surrounding quotes are stripped
                // before the value is compared with ERROR or split.
                if (cleaned == null || cleaned == "ERROR") {
                    result.complete(null)
                } else {
                    val parts = cleaned.split(",")
                    // Numbers are parsed as doubles and truncated, so "432.5,332" gives 432 by
                    // 332. A result that is not exactly two parts, or that has a non-positive
                    // number, falls back to initialWidth and initialHeight.
                    val width = if (parts.size == 2) parts[0].toDoubleOrNull()?.toInt() ?: 0 else 0
                    val height = if (parts.size == 2) parts[1].toDoubleOrNull()?.toInt() ?: 0 else 0
                    
                    val finalW = if (width > 0 && height > 0) width else initialWidth
                    val finalH = if (width > 0 && height > 0) height else initialHeight

                    // Measuring, laying out and drawing run in another task posted to the
                    // WebView's message queue.
                    wv.post {
                        try {
                            // Set view width/height for internal drawings
                            wv.measure(
                                View.MeasureSpec.makeMeasureSpec(finalW, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(finalH, View.MeasureSpec.EXACTLY)
                            )
                            // The explicit measure and layout give the view bounds of finalW by
                            // finalH, so that draw fills the whole bitmap.
                            wv.layout(0, 0, finalW, finalH)

                            // ARGB_8888 takes 4 bytes per pixel, so 832 by 532 takes about 1.77
                            // MB.
                            val bitmap = Bitmap.createBitmap(finalW, finalH, Bitmap.Config.ARGB_8888)
                            val canvas = Canvas(bitmap)
                            wv.draw(canvas)
                            result.complete(bitmap)
                        } catch (e: Exception) {
                            Log.e("StudyMateVM", "Error drawing WebView to Canvas", e)
                            result.complete(null)
                        }
                    }
                }
            }
        }, 600)
    }

    /**
     * A reported load error completes the deferred with null. If this happens first, a bitmap
     * produced later is ignored.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        result.complete(null)
    }
}
