package com.example.ui

import kotlin.jvm.internal.Ref

/**
 * Reads the shared flag: true reports the key as failed and rerouted, false as a transient retry.
 */
internal fun showPrimaryFailureFeedback(
    shouldInvalidate: Ref.BooleanRef,
    model: StudyMateViewModel,
    primaryModel: String,
    failedException: Exception?
) {
    if (shouldInvalidate.element) {
        model.apiErrorFeedback.value = "Active API Key reached limit/failed on $primaryModel. Auto-routing to fallback key..."
    } else {
        model.apiErrorFeedback.value = "Transient error $primaryModel (${failedException?.message ?: "unknown"}). Trying next key..."
    }
}
