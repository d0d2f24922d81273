/*
 * Click handler that closes a menu by setting its shared visibility flag false.
 */
package com.example.ui

import androidx.compose.runtime.MutableState

internal class HideMenuAction(private val showMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
    }
}
