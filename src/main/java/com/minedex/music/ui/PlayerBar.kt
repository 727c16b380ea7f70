/*
 * Shows the controller's current item and play controls, mirroring the player through a listener.
 * The controller comes from MainActivity via controllerProvider. The bar draws nothing until the
 * controller has connected and holds an item.
 */
package com.minedex.music.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import androidx.media3.session.MediaController

/** The current track with play/pause, previous and next; nothing while no item is loaded. */
@Composable
fun PlayerBar(controllerProvider: () -> MediaController?) {
    // Reading the provider inside composition subscribes to MainActivity's state, so the bar
    // appears once the controller connects.
    val controller = controllerProvider() ?: return
    // Keyed on the controller, so a new controller after onStop and onStart starts from its own
    // values rather than the previous one's.
    var item by remember(controller) { mutableStateOf(controller.currentMediaItem) }
    var playing by remember(controller) { mutableStateOf(controller.isPlaying) }
    DisposableEffect(controller) {
        val listener = object : Player.Listener {
            // Any event refreshes both values from the player instead of filtering, so
            // transitions, pauses and queue changes are all reflected.
            override fun onEvents(player: Player, events: Player.Events) {
                item = player.currentMediaItem
                playing = player.isPlaying
            }
        }
        controller.addListener(listener)
        // Removed when the controller changes or the bar leaves composition, so a released
        // controller keeps no listener from here.
        onDispose { controller.removeListener(listener) }
    }
    // An empty queue hides the bar entirely.
    val meta = item?.mediaMetadata ?: return
    Surface(tonalElevation = 3.dp) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // A missing title or artist shows as empty text.
                Text(meta.title?.toString().orEmpty(), style = MaterialTheme.typography.bodyLarge, maxLines = 1)
                Text(
                    meta.artist?.toString().orEmpty(),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
            }
            IconButton(onClick = { controller.seekToPrevious() }) { Icon(Icons.Default.SkipPrevious, "Previous") }
            // Decides from the last value the listener reported; the icon and its description
            // follow the same value.
            IconButton(onClick = { if (playing) controller.pause() else controller.play() }) {
                Icon(if (playing) Icons.Default.Pause else Icons.Default.PlayArrow, if (playing) "Pause" else "Resume")
            }
            IconButton(onClick = { controller.seekToNext() }) { Icon(Icons.Default.SkipNext, "Next") }
        }
    }
}
