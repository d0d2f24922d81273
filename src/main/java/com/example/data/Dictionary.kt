/*
 * Holds the dictionary lookup records that Gson fills from the JSON answer, and builds the
 * Retrofit client for DictionaryApi. Each read of api takes the base address from a system
 * property, falling back to the public service, and reuses the cached client only while that
 * address is unchanged.
 */
package com.example.data

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// The dictionary API's answer: a list of entries, each with its meanings and their definitions.
data class DictionaryEntry(
    val word: String,
    val phonetic: String? = null,
    val meanings: List<DictionaryMeaning> = emptyList()
)

data class DictionaryMeaning(
    val partOfSpeech: String,
    val definitions: List<DictionaryDefinition> = emptyList()
)

data class DictionaryDefinition(
    val definition: String,
    val example: String? = null
)

object DictionaryNetwork {
    /** The base address; tests and local runs point it at this machine. */
    const val BASE_URL_PROPERTY = "studymate.dictionary.url"

    private var built: Pair<String, DictionaryApi>? = null

    val api: DictionaryApi
        @Synchronized get() {
            val baseUrl = System.getProperty(BASE_URL_PROPERTY, "https://api.dictionaryapi.dev/")
            // A cached client is returned only when its address matches; otherwise a new client is
            // built and replaces the cached pair.
            built?.let { if (it.first == baseUrl) return it.second }
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(DictionaryApi::class.java)
                .also { built = baseUrl to it }
        }
}
