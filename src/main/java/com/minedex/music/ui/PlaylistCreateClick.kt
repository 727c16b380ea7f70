package com.minedex.music.ui

import androidx.compose.runtime.MutableState
import com.minedex.music.api.ApiClient
import com.minedex.music.api.PlaylistInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class PlaylistCreateClick(
    private val scope: CoroutineScope,
    private val newName: MutableState<String>,
    private val showCreate: MutableState<Boolean>,
    private val playlists: MutableState<List<PlaylistInfo>>,
) : () -> Unit {
    override operator fun invoke() {
        // Names that are empty after trimming are ignored, and no request is sent.
        val name = newName.value.trim()
        if (name.isNotEmpty()) {
            scope.launch {
                // On a failed create the dialog stays open with the entered name.
                try {
                    ApiClient.createPlaylist(name)
                    // The field and dialog reset only after createPlaylist returns. If the reload
                    // then throws, that error is swallowed too, with the dialog already closed.
                    newName.value = ""
                    showCreate.value = false
                    reloadPlaylists(playlists)
                } catch (_: Exception) {
                }
            }
        }
    }
}

/** Loads the user's playlists into [playlists]; a failure is left to the caller. */
private suspend fun reloadPlaylists(playlists: MutableState<List<PlaylistInfo>>) {
    playlists.value = ApiClient.playlists()
}
