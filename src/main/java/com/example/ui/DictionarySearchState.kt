package com.example.ui

import com.example.data.DictionaryEntry

/**
 * States of a dictionary lookup: none yet, running, the found entries, or an error message to
 * show.
 */
sealed class DictionarySearchState {
    object Idle : DictionarySearchState()
    object Loading : DictionarySearchState()
    data class Success(val entries: List<DictionaryEntry>) : DictionarySearchState()
    data class Error(val message: String) : DictionarySearchState()
}
