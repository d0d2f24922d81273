/*
 * Sets the view model's apiErrorFeedback text after a call on the primary model fails, choosing
 * the wording by shouldInvalidate.
 */
package com.example.ui

internal fun showPrimaryFailureFeedback(
    shouldInvalidate: Boolean,
    model: StudyMateViewModel,
    primaryModel: String,
    failedException: Exception?
) {
    if (shouldInvalidate) {
        model.apiErrorFeedback.value = "Active API Key reached limit/failed on $primaryModel. Auto-routing to fallback key..."
    } else {
        // A null exception or a null message appears as unknown.
        model.apiErrorFeedback.value = "Transient error $primaryModel (${failedException?.message ?: "unknown"}). Trying next key..."
    }
}
