/*
 * Maps Gemini generateContent requests and answers onto Gson classes and sends them either through
 * Retrofit for a whole answer or as a stream of text chunks. Both paths read the volatile model
 * name and the base-address property at call time and share one OkHttp client. The Retrofit client
 * is cached per base address.
 */
package com.example.data

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

data class GeminiRequest(
    val contents: List<GeminiContent>,
    val generationConfig: GeminiGenerationConfig? = null
)

data class GeminiContent(val parts: List<GeminiPart>)

/**
 * Gson leaves null fields out by default, so a part sends only the text or only the inlineData
 * that is set.
 */
data class GeminiPart(
    val text: String? = null,
    val inlineData: GeminiInlineData? = null
)

data class GeminiInlineData(val mimeType: String, val data: String)

data class GeminiGenerationConfig(val temperature: Float? = null)

data class GeminiResponse(val candidates: List<GeminiCandidate>?)

data class GeminiCandidate(val content: GeminiContent?)

interface GeminiService {
    @POST("v1beta/models/{model}:generateContent")
    suspend fun generateContent(
        @Path("model") model: String,
        @Query("key") apiKey: String,
        @Body request: GeminiRequest
    ): GeminiResponse
}

class GeminiApi(private val service: GeminiService) {
    /** Calls generateContent on the model in use (GeminiNetwork.model). */
    suspend fun generateContent(apiKey: String, request: GeminiRequest): GeminiResponse =
        service.generateContent(GeminiNetwork.model, apiKey, request)
}

object GeminiNetwork {
    /** The base address; tests and local runs point it at this machine. */
    const val BASE_URL_PROPERTY = "studymate.gemini.url"

    /** The model the next calls go to; the key pool sets it before each try. */
    @Volatile
    var model: String = "gemini-3.5-flash"

    private val gson = Gson()
    /**
     * A 120-second read timeout, far above OkHttp's 10-second default, lets slow generations and
     * long streams finish.
     */
    private val client = OkHttpClient.Builder().readTimeout(120, TimeUnit.SECONDS).build()
    /**
     * Holds the last built address and client; it is only read and written inside the synchronized
     * getter.
     */
    private var built: Pair<String, GeminiApi>? = null

    private fun baseUrl(): String = System.getProperty(BASE_URL_PROPERTY, "https://generativelanguage.googleapis.com/")

    val api: GeminiApi
        /**
         * Synchronized so that concurrent readers neither build two clients nor see a half-updated
         * cache.
         */
        @Synchronized get() {
            val baseUrl = baseUrl()
            built?.let { if (it.first == baseUrl) return it.second }
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(GeminiService::class.java)
                .let { GeminiApi(it) }
                .also { built = baseUrl to it }
        }

    /**
     * streamGenerateContent with server-sent events: emits the text of each chunk as it arrives.
     * A refused call throws HttpException with the server's status, like the non-streaming call.
     */
    fun streamGenerateContent(apiKey: String, request: GeminiRequest): Flow<String> = flow {
        // model is read when the flow is collected, not when it is created; trimEnd avoids a
        // double slash whether or not the base ends in one.
        val url = "${baseUrl().trimEnd('/')}/v1beta/models/$model:streamGenerateContent?alt=sse&key=$apiKey"
        val body = RequestBody.create(MediaType.get("application/json"), gson.toJson(request))
        // execute blocks, which flowOn(Dispatchers.IO) keeps off the collector's thread; use
        // closes the response on every exit.
        client.newCall(Request.Builder().url(url).post(body).build()).execute().use { response ->
            if (!response.isSuccessful) {
                throw HttpException(Response.error<Any>(response.body()!!, response))
            }
            val source = response.body()!!.source()
            while (true) {
                // Null means the stream ended; lines without the data: prefix, such as blank event
                // separators, are skipped.
                val line = source.readUtf8Line() ?: break
                if (!line.startsWith("data:")) continue
                // Each data line holds one complete JSON response; a malformed line makes fromJson
                // throw and ends the flow with that error.
                val chunk = gson.fromJson(line.removePrefix("data:").trim(), GeminiResponse::class.java)
                // A chunk whose parts carry "Hel" and "lo" yields "Hello"; a chunk with no text
                // yields null or empty and emits nothing.
                val text = chunk.candidates?.firstOrNull()?.content?.parts?.mapNotNull { it.text }?.joinToString("")
                if (!text.isNullOrEmpty()) emit(text)
            }
        }
    }.flowOn(Dispatchers.IO)
}
