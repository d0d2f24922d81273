package com.example.ui

import androidx.compose.runtime.MutableState

/**
 * Hiding an already hidden menu just leaves the flag false.
 */
class HideMenuAction(private val showMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
    }
}
