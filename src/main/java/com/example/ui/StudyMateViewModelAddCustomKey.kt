package com.example.ui

import com.example.data.ApiKeyEntry

class StudyMateViewModelAddCustomKey(
    private val model: StudyMateViewModel,
    private val key: String,
    private val label: String
) {
    suspend operator fun invoke() {
        // Blank or whitespace-only keys are ignored; every inserted key is flagged as default.
        if (key.isNotBlank()) {
            model.dao.insertApiKey(
                ApiKeyEntry(
                    keyValue = key,
                    label = label,
                    isDefault = true
                )
            )
        }
    }
}
