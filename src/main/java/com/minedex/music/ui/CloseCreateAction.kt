/*
 * Callable that clears the shared showCreate flag; calling it again changes nothing.
 */
package com.minedex.music.ui

import androidx.compose.runtime.MutableState

private class CloseCreateAction(
    private val showCreate: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        showCreate.value = false
    }
}
