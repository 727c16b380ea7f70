/*
 * Compose UI for one track in a list: a cover or track number, title and artist, a like toggle, an
 * add-to-playlist button and a formatted duration. TrackRow keeps the like state and whether the
 * dialog is open for each row. While open, AddToPlaylistDialog loads the playlists once and sends
 * each addition through ApiClient. All network calls run in coroutines from
 * rememberCoroutineScope, and exceptions are swallowed, so the state on screen stays as it was.
 */
package com.minedex.music.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.minedex.music.api.ApiClient
import com.minedex.music.api.PlaylistInfo
import com.minedex.music.api.Track

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

/**
 * Rounds to the nearest whole second, then splits into minutes and zero-padded seconds, so 125.6
 * becomes 126 and shows as "2:06". Minutes are not carried into hours, so 3725 gives "62:05". A
 * null duration shows the dash placeholder.
 */
fun fmtDuration(secs: Double?): String {
    if (secs == null) return "–:––"
    val s = secs.roundToInt()
    return "%d:%02d".format(s / 60, s % 60)
}

@Composable
fun AddToPlaylistDialog(trackId: Int, onDismiss: () -> Unit) {
    // Null means the load has not finished yet, which is a separate state from an empty list.
    var playlists by remember { mutableStateOf<List<PlaylistInfo>?>(null) }
    // Holds the id of the last playlist that took the track, so at most one entry shows a
    // checkmark and a later success moves it.
    var added by remember { mutableStateOf<Int?>(null) }
    val scope = rememberCoroutineScope()
    // A failed load shows the empty-list message
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the load runs once each time the dialog enters composition, and
        // reopening the dialog fetches the list again.
        playlists = try {
            ApiClient.playlists()
        } catch (e: Exception) {
            emptyList()
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        title = { Text("Add to playlist") },
        text = {
            Column {
                when {
                    playlists == null -> Text("Loading…")
                    // The double-bang is needed because a delegated var cannot be smart-cast; the
                    // branch above has already ruled out null.
                    playlists!!.isEmpty() -> Text("No playlists yet — create one on the Playlists tab.")
                    else -> playlists!!.forEach { pl ->
                        Text(
                            (if (added == pl.id) "✓ " else "") + pl.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // This scope is cancelled when the dialog leaves composition,
                                    // so if Close is tapped while the call is pending, the
                                    // coroutine may stop before added is set.
                                    scope.launch {
                                        // Failures leave the checkmark unset
                                        try {
                                            ApiClient.addToPlaylist(pl.id, trackId)
                                            added = pl.id
                                        } catch (e: Exception) {
                                        }
                                    }
                                }
                                .padding(vertical = 10.dp),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }
        },
    )
}

/** An album's cover; each cover request carries ApiClient's cookie header. */
@Composable
internal fun Cover(albumId: Int, size: Dp) {
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current)
            .data(ApiClient.coverUrl(albumId))
            .addHeader("Cookie", ApiClient.cookieHeader())
            .build(),
        contentDescription = null,
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(6.dp)),
    )
}

@Composable
fun TrackRow(
    track: Track,
    isCurrent: Boolean,
    showCover: Boolean,
    onClick: () -> Unit,
) {
    // Keying on track.id makes a reused row take its like state from the new track. Otherwise the
    // locally toggled value survives recomposition even when the passed track.liked stays stale.
    var liked by remember(track.id) { mutableStateOf(track.liked) }
    var showAdd by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Dismissing sets showAdd to false, which drops the dialog from composition along with its
    // coroutine scope.
    if (showAdd) AddToPlaylistDialog(track.id) { showAdd = false }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (showCover) {
            Cover(track.albumId, 44.dp)
        } else {
            // The fixed 28.dp box gives every number the same width, so titles start at the same
            // place in cover-less lists.
            Text(
                track.trackNo.toString(),
                modifier = Modifier.size(28.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // weight(1f) gives this column all leftover width, which pushes the icons and duration to
        // the right edge. maxLines = 1 on both texts keeps every row the same height.
        Column(modifier = Modifier.weight(1f).padding(horizontal = 10.dp)) {
            Text(
                track.title,
                color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
            )
            Text(
                track.artistName,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
            )
        }
        // The icon does not change until the server replies, because liked is only written from
        // toggleLike's result.
        IconButton(onClick = {
            scope.launch {
                // The server's answer is the new like state; failures keep the old one
                try {
                    liked = ApiClient.toggleLike(track.id)
                } catch (e: Exception) {
                }
            }
        }) {
            Icon(
                imageVector = if (liked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                contentDescription = "Like",
                modifier = Modifier.size(20.dp),
                tint = if (liked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Only opens the dialog; the playlist request starts when the dialog composes.
        IconButton(onClick = { showAdd = true }) {
            Icon(Icons.AutoMirrored.Filled.PlaylistAdd, contentDescription = "Add to playlist", modifier = Modifier.size(20.dp))
        }
        // Tracks without a duration fall back to fmtDuration's placeholder.
        Text(
            fmtDuration(track.durationSecs),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
