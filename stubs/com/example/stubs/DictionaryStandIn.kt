/*
 * Stand-in for the dictionary API, which can't be reached here: a small HTTP server on 127.0.0.1
 * that serves api/v2/entries/en/{word} by handing on to Debian's WordNet (`apt-get install
 * wordnet`; `wn WORD -over`), in the shape DictionaryEntry reads, and answers 404 for a word
 * WordNet lacks, as the API does.
 *
 * Start: java -cp "$CP" com.example.stubs.DictionaryStandIn PORT (CP as in the README)
 * then run the app with -Dstudymate.dictionary.url=http://127.0.0.1:PORT/
 */
package com.example.stubs

import com.example.data.DictionaryDefinition
import com.example.data.DictionaryEntry
import com.example.data.DictionaryMeaning
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class DictionaryStandIn(port: Int) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/api/v2/entries/en/") { exchange ->
            try {
                val word = URLDecoder.decode(exchange.requestURI.rawPath.substringAfterLast('/'), "UTF-8")
                val meanings = lookUp(word)
                val (status, body) = if (meanings.isEmpty()) {
                    404 to """{"title":"No Definitions Found","message":"Sorry pal, we couldn't find definitions for the word you were looking for."}"""
                } else {
                    200 to Gson().toJson(listOf(DictionaryEntry(word, null, meanings)))
                }
                val bytes = body.toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(status, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    // "Overview of noun light" starts a part of speech; "1. (46) light, ... -- (definition; "example")" is a sense.
    private fun lookUp(word: String): List<DictionaryMeaning> {
        if (!word.matches(Regex("[A-Za-z][A-Za-z' -]*"))) return emptyList()
        val output = ProcessBuilder("wn", word, "-over").redirectErrorStream(true).start().inputStream.bufferedReader().readText()
        val meanings = mutableListOf<DictionaryMeaning>()
        for (line in output.lines()) {
            val heading = Regex("^Overview of (\\w+) ").find(line)
            val sense = Regex("^\\d+\\. .*? -- \\((.*)\\)$").find(line)
            if (heading != null) {
                meanings.add(DictionaryMeaning(heading.groupValues[1], emptyList()))
            } else if (sense != null && meanings.isNotEmpty()) {
                val gloss = sense.groupValues[1]
                val definition = gloss.substringBefore("; \"").trim()
                val example = Regex("\"([^\"]*)\"").find(gloss)?.groupValues?.get(1)
                meanings[meanings.size - 1] = meanings.last().copy(definitions = meanings.last().definitions + DictionaryDefinition(definition, example))
            }
        }
        return meanings.filter { it.definitions.isNotEmpty() }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            println("Dictionary stand-in on ${DictionaryStandIn(args[0].toInt()).url}")
        }
    }
}
