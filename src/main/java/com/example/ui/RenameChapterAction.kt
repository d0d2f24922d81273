/*
 * Closes the menu and marks this chapter for renaming, prefilling the input text with its current
 * name so editing starts from it.
 */
package com.example.ui

import androidx.compose.runtime.MutableState

internal class RenameChapterAction(
    private val chapter: String,
    private val showMenu: MutableState<Boolean>,
    private val chapterToRename: MutableState<String?>,
    private val renameInputText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        chapterToRename.value = chapter
        renameInputText.value = chapter
    }
}
