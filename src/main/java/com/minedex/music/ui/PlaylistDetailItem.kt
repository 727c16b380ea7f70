package com.minedex.music.ui

import androidx.compose.runtime.Composable

/**
 * i must be a valid index into t; a tap hands the whole list plus this index to onPlayQueue.
 */
private class PlaylistDetailItem(
    private val t: List<com.minedex.music.api.Track>,
    private val currentTrackId: Int?,
    private val onPlayQueue: (List<com.minedex.music.api.Track>, Int) -> Unit,
) {
    @Composable
    operator fun androidx.compose.foundation.lazy.LazyItemScope.invoke(i: Int) {
        com.minedex.music.ui.TrackRow(
            track = t[i],
            isCurrent = currentTrackId == t[i].id,
            showCover = true,
            onClick = { onPlayQueue(t, i) },
        )
    }
}
