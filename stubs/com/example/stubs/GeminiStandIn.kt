/*
 * Stand-in for the Gemini API, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers v1beta/models/{model}:generateContent and :streamGenerateContent?alt=sse (in several
 * chunks) with text computed from the request, and refuses keys it was not given with HTTP 400,
 * as the API does. No model runs: the answers are plain transformations of the prompt. For the
 * transcription (OCR) prompt, each inline image is decoded from Base64 to a temporary file and read
 * by Debian's tesseract (`tesseract FILE stdout`, with tesseract-ocr-eng); the reply is the pages'
 * text in order.
 *
 * Start: java -cp "$CP" com.example.stubs.GeminiStandIn PORT KEY[,KEY...] (CP as in the README)
 * then run the app with -Dstudymate.gemini.url=http://127.0.0.1:PORT/ (the key in BuildConfig is
 * MY_GEMINI_API_KEY).
 */
package com.example.stubs

import com.example.data.GeminiRequest
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64

class GeminiStandIn(port: Int, private val acceptedKeys: Set<String>) {
    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    /** The requests' model names, in order. */
    val models = mutableListOf<String>()

    init {
        server.createContext("/v1beta/models/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val (model, method) = exchange.requestURI.path.removePrefix("/v1beta/models/").split(":")
        synchronized(models) { models.add(model) }
        if (query["key"] !in acceptedKeys) {
            send(exchange, 400, "application/json", """{"error":{"code":400,"message":"API key not valid. Please pass a valid API key.","status":"INVALID_ARGUMENT"}}""")
            return
        }
        val request = gson.fromJson(exchange.requestBody.reader(), GeminiRequest::class.java)
        val text = reply(request.contents.flatMap { it.parts }.mapNotNull { it.text }, request.contents.flatMap { it.parts }.mapNotNull { it.inlineData?.data })
        if (method == "streamGenerateContent") {
            val chunks = text.split(Regex("(?<= )")).chunked(3).map { it.joinToString("") }
            send(exchange, 200, "text/event-stream", chunks.joinToString("") { "data: ${response(it)}\r\n\r\n" })
        } else {
            send(exchange, 200, "application/json", response(text))
        }
    }

    private fun response(text: String) =
        gson.toJson(mapOf("candidates" to listOf(mapOf("content" to mapOf("role" to "model", "parts" to listOf(mapOf("text" to text)))))))

    private fun send(exchange: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    // The answer for the prompt: the first text is the system prompt, the rest is the material.
    private fun reply(texts: List<String>, images: List<String>): String {
        val prompt = texts.first()
        val material = texts.drop(1).joinToString("\n")
        // The material's lines, without requestFormulaSheet's framing.
        val lines = material.lines().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("Study/Textbook") && !it.startsWith("Please compile") }
        val question = material.lines().lastOrNull { it.startsWith("User: ") }?.removePrefix("User: ")
            ?: material.lines().lastOrNull { it.isNotBlank() }.orEmpty()
        val photo = if (images.isNotEmpty()) " (with ${images.size} photo)" else ""
        // Quiz and flashcard blocks: as many as the prompt asks for, built from the material's lines.
        val asked = Regex("EXACTLY (\\d+)").find(prompt + material)?.groupValues?.get(1)?.toInt() ?: 0
        val facts = lines.map { it.removePrefix("Source context: ") }
            .filter { !it.startsWith("Title: ") && !it.startsWith("Please construct") }.ifEmpty { listOf(question) }
        return when {
            "Quiz Generator" in prompt -> (0 until asked).joinToString("\n\n") { k ->
                val fact = facts[k % facts.size]
                when (k % 3) {
                    0 -> "[Q] Which statement is in the notes? (${k + 1})\n[A] $fact\n[O] None of these\n[O] All of these\n[O] Not stated"
                    1 -> "[Q] Which of these are in the notes? (${k + 1})\n[A] $fact\n[A] ${facts[(k + 1) % facts.size]}\n[O] Nothing at all\n[O] Only guesses"
                    else -> "[Q] How many words are in \"$fact\"? (${k + 1})\n[INT] ${fact.split(" ").size}"
                }
            }
            "Flashcard Generator" in prompt -> (0 until asked).joinToString("\n") { k ->
                "[Q] What do the notes say? (card ${k + 1})\n[A] ${facts[k % facts.size]}"
            }
            prompt.startsWith("Transcribe") -> images.joinToString("\n") { readText(it) }
            "Summarize" in prompt -> "Summary of ${lines.first().removePrefix("Title: ")}: ${lines.drop(1).joinToString(" ")}"
            "formula sheet" in prompt -> "Formula sheet\n" + lines.filter { "=" in it }.joinToString("\n") { "$$$it$$" } +
                "\nKey points:\n" + lines.filter { "=" !in it }.joinToString("\n") { "- $it" }
            "mind map" in prompt -> lines.first().removePrefix("Title: ") + "\n" + lines.drop(1).joinToString("\n") { "  - $it" }
            "new teaching style" in prompt -> "Let me explain it another way: think of \"$question\" as a story, step by step."
            else -> "Here is how to work on \"$question\"$photo: break it into small steps and check each one."
        }
    }

    // One page image through tesseract: its recognised text, trimmed.
    private fun readText(base64Image: String): String {
        val image = File.createTempFile("page", ".jpg")
        try {
            image.writeBytes(Base64.getDecoder().decode(base64Image))
            val tesseract = ProcessBuilder("tesseract", image.path, "stdout").redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val text = tesseract.inputStream.reader().readText()
            check(tesseract.waitFor() == 0) { "tesseract could not read the page image" }
            return text.trim()
        } finally {
            image.delete()
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = GeminiStandIn(args[0].toInt(), args.getOrElse(1) { "" }.split(",").toSet())
            println("Gemini stand-in on ${standIn.url}")
        }
    }
}
