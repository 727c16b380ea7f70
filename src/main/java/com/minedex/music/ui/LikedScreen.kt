/*
 * Shows the user's liked tracks, fetched once from the API, as a loading spinner, an empty-state
 * message or a scrolling list. The fetched list lives in local state, and all playback goes to the
 * caller through onPlayQueue as the whole list plus a start index. That lets the caller build the
 * queue from either the play-all button or a tapped row.
 */
package com.minedex.music.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.minedex.music.api.ApiClient
import com.minedex.music.api.Track

@Composable
fun LikedScreen(
    onPlayQueue: (List<Track>, Int) -> Unit,
    currentTrackId: Int?,
) {
    // Null means the fetch has not finished. An empty list covers both "nothing liked" and a
    // failed request, because the catch turns any exception into emptyList.
    var tracks by remember { mutableStateOf<List<Track>?>(null) }

    // Keyed on Unit, so the fetch runs once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) {
        tracks = try { ApiClient.likedTracks() } catch (e: Exception) { emptyList() }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Summary row + play-all button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Liked Songs", style = MaterialTheme.typography.titleLarge)
            // Ignored while loading or when the list is empty; otherwise it starts the queue at
            // index 0.
            FloatingActionButton(
                onClick = { tracks?.takeIf { it.isNotEmpty() }?.let { onPlayQueue(it, 0) } },
                content = { Icon(Icons.Filled.PlayArrow, contentDescription = "Play all") },
            )
        }

        // A local copy lets the compiler smart-cast the delegated state to non-null in the
        // branches below.
        val t = tracks
        when {
            t == null -> Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator() }
            t.isEmpty() -> Text(
                "Nothing liked yet — tap the heart on any song.",
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            else -> LazyColumn {
                // Tapping the third row calls onPlayQueue(t, 2). A row is highlighted only when
                // currentTrackId is non-null and equals its id.
                items(t.size) { i ->
                    TrackRow(
                        track = t[i],
                        isCurrent = currentTrackId != null && t[i].id == currentTrackId,
                        showCover = true,
                        onClick = { onPlayQueue(t, i) },
                    )
                }
            }
        }
    }
}
