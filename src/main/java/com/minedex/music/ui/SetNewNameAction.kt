/*
 * Text-change callback that stores each received string, unchanged, into the shared newName state.
 */
package com.minedex.music.ui

import androidx.compose.runtime.MutableState

private class SetNewNameAction(
    private val newName: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) {
        newName.value = it
    }
}
