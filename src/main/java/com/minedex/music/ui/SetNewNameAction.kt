package com.minedex.music.ui

private class SetNewNameAction(
    private val newName: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores raw input; trimming happens only when the create click runs.
     */
    override operator fun invoke(it: String) {
        newName.value = it
    }
}
