/*
 * Builds a two-entry Gemini request from source text and optional images, asks for exactly
 * targetCount tagged questions, then parses the reply line by line into QuizQuestion objects. The
 * parse loop holds the question being collected in local variables. Each new [Q] line flushes that
 * question through addCurrentQuestion before resetting them, and one more flush after the loop
 * catches the last question. The size of the returned list is never checked against targetCount:
 * the count is only asked for in the prompt, and questions without a usable answer are dropped.
 */
package com.example.ui

import com.example.data.GeminiContent
import com.example.data.GeminiGenerationConfig
import com.example.data.GeminiInlineData
import com.example.data.GeminiNetwork
import com.example.data.GeminiPart
import com.example.data.GeminiRequest
import com.example.data.QuizQuestion

/**
 * Top-level function: calls Gemini to generate quiz questions from text/image content.
 */
@Suppress("CognitiveComplexMethod", "NestedBlockDepth")
internal suspend fun generateAiQuizQuestions(
    apiKey: String,
    targetCount: Int,
    contentToSummarize: String,
    base64Images: List<String>?
): List<QuizQuestion> {
    // The prompt fixes the line tags [Q], [A], [O] and [INT] that the parse loop recognizes, so
    // changing a tag here needs a matching change in the startsWith checks below.
    val systemPrompt = """
                        You are an AI Quiz Generator. Generate a high-quality academic quiz based strictly and entirely on the provided academic text/image content.
                        
                        CRITICAL COUNT RULE:
                        - You MUST generate EXACTLY $targetCount questions in total. Count them meticulously. Do not generate even one question more or less than $targetCount.
                        - Stop generating immediately once you have written the last part of the $targetCount-th question.
                        
                        STRICT DIRECTIVE ON QUESTION QUALITY:
                        - NEVER ask meta-questions, reference section numbers, chapter headers, figure numbers, or table numbers.
                        - Formulate direct, self-contained educational/academic questions about the actual scientific, historical, mathematical, or literary concepts described.
                        
                        MATH/LATEX SUPPORT:
                        - You can use LaTeX math formatting for technical equations, math formulas, chemical notation inside questions or options (e.g. \frac{a}{b}, \sqrt{x}).
                        
                        QUESTION TYPES SUPPORT (MCQ, MSQ, and INT):
                        - Generate a balanced mix of:
                          1. MCQ (Single-Select Multiple Choice): Exactly 1 correct option marked with '[A]' and 3 incorrect options marked with '[O]'.
                          2. MSQ (Multiple-Select): 2 or 3 correct options marked with '[A]' and remaining incorrect options marked with '[O]' (exactly 4 options in total).
                          3. INT (Integer-type): A question where the user types a single rounded integer as the answer. Format the correct answer as '[INT] correct_integer' (e.g. [INT] 42, [INT] -10). Do NOT generate '[A]' or '[O]' options for INT questions.
                        
                        FORMAT EXAMPLES:
                        
                        Example MCQ:
                        [Q] What is the primary organelle responsible for ATP production in eukaryotic cells?
                        [A] Mitochondria
                        [O] Nucleus
                        [O] Ribosome
                        [O] Lysosome
                        
                        Example MSQ:
                        [Q] Which of the following are primary colors of light?
                        [A] Red
                        [A] Blue
                        [A] Green
                        [O] Yellow
                        
                        Example INT:
                        [Q] If a circle has a radius of 3, what is its area rounded to the nearest integer? (Use pi = 3.14)
                        [INT] 28
                        
                        DO NOT include any conversational filler, introduction, explanation, or markdown formatting outside the [Q], [A], [O], [INT] blocks. Start directly with the first [Q] block and end immediately after the last option/answer of the $targetCount-th question.
                    """.trimIndent()

    // The first part carries the source text and repeats the count. Each base64 string is then
    // attached as its own inline JPEG part, in list order.
    val parts = ArrayList<GeminiPart>()
    parts.add(GeminiPart(
        text = "Source context: $contentToSummarize\n\nPlease construct a high-quality, comprehensive academic quiz containing EXACTLY $targetCount questions based strictly on the source context. Do not exceed the target count of $targetCount questions!"
    ))
    // A null list and an empty list both add no image parts.
    if (base64Images != null) {
        for (b64 in base64Images) {
            parts.add(GeminiPart(inlineData = GeminiInlineData("image/jpeg", b64)))
        }
    }

    // The fixed prompt goes in the first content entry and the source material in the second.
    val contents = listOf(
        GeminiContent(parts = listOf(GeminiPart(text = systemPrompt))),
        GeminiContent(parts = parts)
    )

    val request = GeminiRequest(
        contents = contents,
        generationConfig = GeminiGenerationConfig(temperature = 0.15f)
    )

    // Only the first part of the first candidate is read, so any text in further parts or
    // candidates is ignored. A null at any step throws instead of returning an empty list.
    val response = GeminiNetwork.api.generateContent(apiKey, request)
    val responseText = response.candidates?.firstOrNull()?.content?.parts?.firstOrNull()?.text
        ?: throw Exception("No AI response gathered.")

    val lines = responseText.lines()
    val parsedQuestions = ArrayList<QuizQuestion>()
    // Parse state for the question being collected. It is reset on every [Q] line.
    var currentQ = ""
    val correctOpts = ArrayList<String>()
    val wrongOpts = ArrayList<String>()
    var intAnswer = ""
    // The type starts as MCQ and switches only on an [INT] line. MCQ versus MSQ is decided later
    // from the number of [A] lines.
    var currentType = "MCQ"

    for (line in lines) {
        // Tags are matched after trimming, so leading spaces are tolerated, but a tag must open
        // the line. Lines with no known tag, including blank lines and filler text, are skipped.
        val trimmed = line.trim()
        // On the first [Q], currentQ is still blank, so the flush adds nothing. Options seen
        // before any [Q] are discarded by the clears below.
        if (trimmed.startsWith("[Q]")) {
            addCurrentQuestion(currentQ, currentType, intAnswer, parsedQuestions, correctOpts, wrongOpts)
            // The three-character tag is dropped, so "[Q] What is x?" becomes "What is x?".
            currentQ = trimmed.substring(3).trim()
            correctOpts.clear()
            wrongOpts.clear()
            intAnswer = ""
            currentType = "MCQ"
        } else if (trimmed.startsWith("[A]")) {
            // Option lines are appended in reply order. A question can collect any number of them.
            correctOpts.add(trimmed.substring(3).trim())
        } else if (trimmed.startsWith("[O]")) {
            wrongOpts.add(trimmed.substring(3).trim())
        } else if (trimmed.startsWith("[INT]")) {
            // "[INT]" is five characters, so "[INT] -10" yields "-10". The value is kept as text
            // and never checked to be an integer, and a later [INT] line overwrites an earlier
            // one.
            intAnswer = trimmed.substring(5).trim()
            // The type stays INT for this question even if [A] lines follow. If intAnswer is
            // blank, addCurrentQuestion falls through to the option branch.
            currentType = "INT"
        }
    }
    // Flushes the final question, since no later [Q] line triggers it.
    addCurrentQuestion(currentQ, currentType, intAnswer, parsedQuestions, correctOpts, wrongOpts)

    return parsedQuestions
}

// Appends the question collected so far, if it has a usable answer.
private fun addCurrentQuestion(
    currentQ: String,
    currentType: String,
    intAnswer: String,
    parsedQuestions: MutableList<QuizQuestion>,
    correctOpts: List<String>,
    wrongOpts: List<String>
) {
    // A blank question text drops whatever options were collected for it.
    if (!currentQ.isBlank()) {
        // An INT question is stored with an empty optionsString, and its answer is the integer
        // text.
        if (currentType == "INT" && !intAnswer.isBlank()) {
            parsedQuestions.add(QuizQuestion(
                quizSetId = 0,
                question = currentQ,
                optionsString = "",
                correctAnswer = intAnswer,
                questionType = "INT"
            ))
        } else if (correctOpts.isNotEmpty() && (correctOpts.size + wrongOpts.size) >= 2) {
            // A question needs at least one [A] and two options in total. For example, 3 [A] and 1
            // [O] give an MSQ whose correctAnswer is "Red||Blue||Green", while a single [A] gives
            // an MCQ.
            val isMSQ = correctOpts.size > 1
            // Correct options come first before shuffling, so the shuffle keeps them from always
            // leading. The order also differs between calls.
            val combined = (correctOpts + wrongOpts).shuffled()
            // Every parsed question gets quizSetId 0. Options and answers are joined with "||".
            parsedQuestions.add(QuizQuestion(
                quizSetId = 0,
                question = currentQ,
                optionsString = combined.joinToString("||"),
                correctAnswer = correctOpts.joinToString("||"),
                questionType = if (isMSQ) "MSQ" else "MCQ"
            ))
        }
    }
}
