/*
 * Suspends until the deferred completes, then returns its bitmap, which may be null.
 */
package com.example.ui

import android.graphics.Bitmap

import kotlinx.coroutines.CompletableDeferred

suspend fun StudyMateViewModel.awaitRenderedBitmap(deferred: CompletableDeferred<Bitmap?>): Bitmap? {
    return deferred.await()
}
