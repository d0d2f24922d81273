package com.example.ui

import com.example.data.ApiKeyEntry

class StudyMateViewModelAddCustomKey(
    private val model: StudyMateViewModel,
    private val key: String,
    private val label: String
) {
    suspend operator fun invoke() {
        // Blank or whitespace-only keys are ignored; every inserted key starts as working.
        if (key.isNotBlank()) {
            model.dao.insertApiKey(
                ApiKeyEntry(
                    key = key,
                    label = label,
                    isWorking = true
                )
            )
        }
    }
}
