/*
 * Holds the Gemini key pool: the fallback model name and withGeminiKey, which generation code
 * wraps each request in so a failing key or model moves on to the next.
 */
package com.example.ui

import com.example.BuildConfig
import com.example.data.GeminiNetwork
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/** The model tried when every key failed on the selected one. */
const val FALLBACK_GEMINI_MODEL = "gemini-2.5-flash"

/**
 * Runs one Gemini call through the key pool: the working custom keys, then the app's own key, on
 * the selected model and then on the fallback model. A key the API calls invalid or used up is
 * marked not working; every failure is reported in apiErrorFeedback; when all fail, the last error
 * is thrown.
 */
suspend fun <T> StudyMateViewModel.withGeminiKey(call: suspend (apiKey: String) -> T): T {
    // Used when no model has been chosen in prefs.
    val primaryModel = prefs.getString("selected_gemini_model", "gemini-3.5-flash")!!
    var lastError: Exception? = null
    for (model in listOf(primaryModel, FALLBACK_GEMINI_MODEL)) {
        // Re-read for each model, so keys marked not working during the primary pass are skipped
        // on the fallback pass. The built-in key always comes last, with a null entry, so it is
        // never marked.
        val keys = dao.getAllApiKeysDirect().filter { it.isWorking }.map { it to it.key } + (null to BuildConfig.GEMINI_API_KEY)
        for ((entry, apiKey) in keys) {
            try {
                // Sets the shared GeminiNetwork.model right before each attempt, so the call runs
                // against the model for this pass.
                GeminiNetwork.model = model
                return call(apiKey)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                lastError = e
                // Only HTTP 400, 401, 403 and 429 mark a custom key as not working. Any other
                // error moves on to the next key and leaves this one in the pool.
                val shouldInvalidate = e is HttpException && e.code() in listOf(400, 401, 403, 429)
                if (shouldInvalidate && entry != null) dao.updateApiKey(entry.copy(isWorking = false))
                // Feedback is shown on the main thread, with different messages for the primary
                // and fallback passes.
                withContext(Dispatchers.Main) {
                    if (model == primaryModel) {
                        showPrimaryFailureFeedback(shouldInvalidate, this@withGeminiKey, model, e)
                    } else {
                        showFallbackFailureFeedback(shouldInvalidate, this@withGeminiKey, model, e)
                    }
                }
            }
        }
    }
    // Never null here, because the built-in key is tried on every pass, so reaching this line
    // means at least one call failed.
    throw lastError!!
}
