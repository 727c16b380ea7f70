package com.minedex.music.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.minedex.music.api.Track

// Item content for the album's indexed track list; clicking a row plays the queue from that index.
internal fun albumTrackItem(
    items: List<Track>,
    onPlayQueue: (Int, List<Track>) -> Unit,
    tracks: MutableState<List<Track>>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val onPlay = remember(onPlayQueue, index) {
        { onPlayQueue(index, tracks.value) }
    }
    TrackRow(items[index], false, false, onPlay)
}
