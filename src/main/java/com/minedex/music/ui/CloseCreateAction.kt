package com.minedex.music.ui

private class CloseCreateAction(
    private val showCreate: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    /**
     * This hides the dialog without clearing newName, so the typed name stays.
     */
    override operator fun invoke() {
        showCreate.value = false
    }
}
