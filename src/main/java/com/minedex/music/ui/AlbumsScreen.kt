/*
 * Two screens of the library browser. AlbumsScreen loads the album list once and opens an album by
 * its slug. AlbumScreen loads one album with its tracks, keyed by slug, and sends the whole track
 * list with a start index to onPlayQueue when the user taps Play or a track. Both show a spinner
 * while loading and an inline message when the request throws, and neither retries.
 */
package com.minedex.music.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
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

import com.minedex.music.api.Album
import com.minedex.music.api.ApiClient
import com.minedex.music.api.Track

@Composable
fun AlbumsScreen(onOpen: (String) -> Unit, onLoggedOut: () -> Unit) {
    // Null means still loading. A failed load gives an empty list and keeps the reason in error.
    var albums by remember { mutableStateOf<List<Album>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, the load runs once each time the screen enters composition. The exception is
    // caught here, so the screen always leaves the loading state.
    LaunchedEffect(Unit) {
        albums = try { ApiClient.albums() } catch (e: Exception) { error = e.message; emptyList() }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Library", style = MaterialTheme.typography.titleLarge)
            IconButton(onClick = onLoggedOut) { Icon(Icons.AutoMirrored.Filled.Logout, "Sign out") }
        }
        val a = albums
        when {
            a == null -> Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { CircularProgressIndicator() }
            // An empty list is either a failed load or a library with no albums, and error tells
            // the two apart.
            a.isEmpty() -> Text(error?.let { "Couldn't load the library: $it" } ?: "No albums yet.", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> LazyColumn {
                // Keying rows by album id keeps each row's state with its album if the list
                // changes.
                items(a, key = { it.id }) { album ->
                    ListItem(
                        leadingContent = { Cover(album.id, 56.dp) },
                        headlineContent = { Text(album.title, maxLines = 1) },
                        supportingContent = { Text(album.artistName, maxLines = 1) },
                        modifier = Modifier.clickable { onOpen(album.slug) },
                    )
                }
            }
        }
    }
}

@Composable
fun AlbumScreen(slug: String, onBack: () -> Unit, onPlayQueue: (List<Track>, Int) -> Unit) {
    var album by remember { mutableStateOf<Album?>(null) }
    // Kept as a State object rather than a delegated property, so the same holder can be handed to
    // albumTrackItem below.
    val tracks = remember { mutableStateOf<List<Track>>(emptyList()) }
    // Kept apart from album because a failed load leaves album null but must still end the
    // spinner.
    var loaded by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // The load reruns when slug changes.
    LaunchedEffect(slug) {
        try {
            val (a, t) = ApiClient.album(slug)
            album = a
            tracks.value = t
        } catch (e: Exception) {
            error = e.message
        }
        // Set after both paths, so after a failure the error branch shows instead of the spinner.
        loaded = true
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
            // The title is empty until the album arrives; its weight lets it take the space the
            // two buttons leave.
            Text(album?.title ?: "", style = MaterialTheme.typography.titleLarge, maxLines = 1, modifier = Modifier.weight(1f))
            // Plays the whole album from its first track. With no tracks, as before loading or
            // after a failure, the tap does nothing.
            FloatingActionButton(
                onClick = { tracks.value.takeIf { it.isNotEmpty() }?.let { onPlayQueue(it, 0) } },
                modifier = Modifier.padding(8.dp),
            ) { Icon(Icons.Default.PlayArrow, "Play album") }
        }
        val al = album
        when {
            !loaded -> Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { CircularProgressIndicator() }
            // Reached once loading has finished with album still null, as after a request that
            // threw, so error holds its message.
            al == null -> Text("Couldn't load the album: $error", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> LazyColumn {
                item {
                    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Cover(al.id, 120.dp)
                        Column(modifier = Modifier.padding(start = 16.dp)) {
                            Text(al.artistName, style = MaterialTheme.typography.titleMedium)
                            // Genre and release date are nullable, and their rows are left out
                            // when null rather than showing a placeholder.
                            al.genre?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                            al.releaseDate?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                        }
                    }
                }
                // albumTrackItem reports an index and a list. The lambda swaps them into
                // onPlayQueue's list-then-index order, so a tapped track queues the whole list
                // starting at that track.
                items(tracks.value.size, itemContent = albumTrackItem(tracks.value, { i, list -> onPlayQueue(list, i) }, tracks))
            }
        }
    }
}
