/*
 * Declares one Retrofit GET that puts a word into the path and returns its entries.
 */
package com.example.data

import retrofit2.http.GET
import retrofit2.http.Path

interface DictionaryApi {
    @GET("api/v2/entries/en/{word}")
    suspend fun getDefinition(@Path("word") word: String): List<DictionaryEntry>
}
