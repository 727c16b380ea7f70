/*
 * Two Compose screens backed by ApiClient: a list of playlists with a dialog for creating one, and
 * a detail view of one playlist's tracks. Each screen keeps its data in remembered state that
 * starts as null, which shows a spinner. A LaunchedEffect then fills it from the API, or with an
 * empty list on failure, which shows an explanatory message. Tapping a playlist passes its id and
 * name to onOpen. Tapping Play or a track passes the whole track list and a start index to
 * onPlayQueue.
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
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import com.minedex.music.api.ApiClient
import com.minedex.music.api.PlaylistInfo
import com.minedex.music.api.Track

@Composable
fun PlaylistsScreen(onOpen: (Int, String) -> Unit) {
    // Null means the list is still loading and shows the spinner; an empty list means there are no
    // playlists or the load failed.
    val playlists = remember { mutableStateOf<List<PlaylistInfo>?>(null) }
    val showCreate = remember { mutableStateOf(false) }
    // The typed name survives closing and reopening the dialog, because only a completed create
    // clears it.
    val newName = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // A failed load shows an empty list rather than an endless spinner.
    suspend fun reload() {
        playlists.value = try { ApiClient.playlists() } catch (e: Exception) { emptyList() }
    }

    // The Unit key runs the load once when the screen enters composition, not on each
    // recomposition; after that, only a create triggers a reload.
    LaunchedEffect(Unit) { reload() }

    if (showCreate.value) {
        // Create trims the name before checking it, so "  " does nothing and "Mix " is sent as
        // "Mix".
        AlertDialog(
            onDismissRequest = { showCreate.value = false },
            confirmButton = {
                TextButton(onClick = {
                    val name = newName.value.trim()
                    if (name.isNotEmpty()) scope.launch {
                        // reload() catches its own errors, so only a createPlaylist failure lands
                        // here. The name is cleared and the dialog closes only after a create, so
                        // a failed one leaves the dialog open with the typed name.
                        try { ApiClient.createPlaylist(name); reload() } catch (e: Exception) { return@launch }
                        newName.value = ""
                        showCreate.value = false
                    }
                }) { Text("Create") }
            },
            dismissButton = { TextButton(onClick = { showCreate.value = false }) { Text("Cancel") } },
            title = { Text("New playlist") },
            text = {
                OutlinedTextField(
                    value = newName.value,
                    onValueChange = { newName.value = it },
                    singleLine = true,
                    label = { Text("Name") },
                )
            },
        )
    }

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Playlists", style = MaterialTheme.typography.titleLarge)
            IconButton(onClick = { showCreate.value = true }) { Icon(Icons.Default.Add, "Create") }
        }
        when {
            // The null check comes first, so the !! in the following branches runs only on a
            // loaded list.
            playlists.value == null -> Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { CircularProgressIndicator() }
            playlists.value!!.isEmpty() -> Text("No playlists yet — tap + to create one.", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> LazyColumn {
                // Keying rows by playlist id keeps each row tied to its playlist when the list is
                // replaced after a create.
                items(playlists.value!!, key = { it.id }) { pl ->
                    ListItem(
                        leadingContent = { Icon(Icons.Default.QueueMusic, null) },
                        headlineContent = { Text(pl.name) },
                        supportingContent = { Text("${pl.trackCount} tracks") },
                        modifier = Modifier.clickable { onOpen(pl.id, pl.name) },
                    )
                }
            }
        }
    }
}

/** Detail view for one playlist. */
@Composable
fun PlaylistDetailScreen(
    playlistId: Int,
    initialName: String,
    onBack: () -> Unit,
    onPlayQueue: (List<Track>, Int) -> Unit,
    currentTrackId: Int?,
) {
    // Seeded with the caller's name so the header has text before the fetch, then replaced by the
    // name the server returns.
    val name = remember { mutableStateOf(initialName) }
    val tracks = remember { mutableStateOf<List<Track>?>(null) }
    // Keyed on playlistId, so a new id restarts the fetch. Tracks is not reset to null, so the
    // previous list stays visible until the new result arrives.
    LaunchedEffect(playlistId) {
        try {
            // The result destructures into the playlist's name and its tracks, and both are
            // written only after the call succeeds.
            val (plName, trks) = ApiClient.playlist(playlistId)
            name.value = plName
            tracks.value = trks
        } catch (e: Exception) {
            // On failure the name keeps its earlier value, so initialName stays in the header.
            tracks.value = emptyList()
        }
    }
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back") }
            Text(name.value, style = MaterialTheme.typography.titleLarge, maxLines = 1, modifier = Modifier.weight(1f))
            // Play starts the queue at index 0 and does nothing while tracks are loading (null) or
            // empty.
            FloatingActionButton(
                onClick = { tracks.value?.takeIf { it.isNotEmpty() }?.let { onPlayQueue(it, 0) } },
                modifier = Modifier.padding(8.dp),
            ) { Icon(Icons.Default.PlayArrow, "Play") }
        }
        // Reading the state into a local lets the null check smart-cast t, which a read of
        // tracks.value cannot do.
        val t = tracks.value
        when {
            t == null -> Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { CircularProgressIndicator() }
            t.isEmpty() -> Text("This playlist is empty — add tracks with the + on any song.", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> LazyColumn {
                // Rows are addressed by index, not keyed by id, because the index is what
                // onPlayQueue needs.
                items(t.size) { i ->
                    val track = t[i]
                    // The marker icon appears on every row whose id equals currentTrackId, so a
                    // track listed twice shows it twice. Tapping a row sends the full list with
                    // that row's index, e.g. the third row sends (t, 2).
                    ListItem(
                        headlineContent = { Text(track.title, maxLines = 1) },
                        supportingContent = { Text(track.artistName) },
                        trailingContent = {
                            if (track.id == currentTrackId) Icon(Icons.Default.GraphicEq, "Playing", tint = MaterialTheme.colorScheme.primary)
                        },
                        modifier = Modifier.clickable { onPlayQueue(t, i) },
                    )
                }
            }
        }
    }
}
