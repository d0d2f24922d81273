/*
 * Sets the view model's apiErrorFeedback text after a call on the fallback model fails, choosing a
 * key-limit message or a transient-error message by shouldInvalidate.
 */
package com.example.ui

internal fun showFallbackFailureFeedback(
    shouldInvalidate: Boolean,
    model: StudyMateViewModel,
    fallbackModel: String,
    failedException: Exception?
) {
    if (shouldInvalidate) {
        model.apiErrorFeedback.value = "Active API Key reached limit/failed on $fallbackModel. Auto-routing to fallback key..."
    } else {
        // A null exception or a null message shows as unknown.
        model.apiErrorFeedback.value = "Transient error $fallbackModel (${failedException?.message ?: "unknown"}). Trying next key..."
    }
}
