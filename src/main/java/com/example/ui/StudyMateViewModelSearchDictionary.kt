/*
 * Fetches a word's definition and stores either the response or an error message in
 * dictionarySearchState.
 */
package com.example.ui

import android.util.Log

import com.example.data.DictionaryNetwork
import kotlin.coroutines.cancellation.CancellationException

import retrofit2.HttpException

suspend fun StudyMateViewModel.searchDictionary(word: String) {
    try {
        // The request uses the trimmed, lowercased word, while the messages quote it as typed.
        val response = DictionaryNetwork.api.getDefinition(word.trim().lowercase())
        dictionarySearchState.value = DictionarySearchState.Success(response)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("StudyMateVM", "Dictionary lookup failed for $word", e)
        // Only an HTTP 404 means no definitions; every other failure gets the connection message.
        val errorMessage = if (e is HttpException && e.code() == 404) {
            "No definitions found for \"$word\"."
        } else {
            "Unable to connect to dictionary. Please check your network connection."
        }
        dictionarySearchState.value = DictionarySearchState.Error(errorMessage)
    }
}
