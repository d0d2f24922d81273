/*
 * Click handler that opens a menu by setting its shared visibility flag true.
 */
package com.example.ui

import androidx.compose.runtime.MutableState

internal class ShowMenuAction(private val showMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showMenu.value = true
    }
}
