package com.minedex.music.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.minedex.music.api.Track

/**
 * index must be a valid index into tracks; a tap hands the whole list plus this index to onPlayQueue.
 */
private class PlaylistDetailItem(
    private val tracks: List<Track>,
    private val currentTrackId: Int?,
    private val onPlayQueue: (List<Track>, Int) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        TrackRow(
            track = tracks[index],
            isCurrent = currentTrackId == tracks[index].id,
            showCover = true,
            onClick = { onPlayQueue(tracks, index) },
        )
    }
}
