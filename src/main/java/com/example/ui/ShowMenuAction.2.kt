package com.example.ui

import androidx.compose.runtime.MutableState

/**
 * Opens the menu; every note action closes it again.
 */
class ShowMenuAction(private val showMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showMenu.value = true
    }
}
