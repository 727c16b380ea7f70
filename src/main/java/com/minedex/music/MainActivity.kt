/*
 * Hosts the Compose UI and connects it to PlaybackService through a MediaController. onStart
 * builds the controller asynchronously and onStop releases it, so the controller exists only while
 * the activity is visible, and AppRoot gets null from controllerProvider until it connects. Taps
 * on a track list reach playQueue, which hands the whole list to the service's player. Item
 * changes reported back by the player bump itemChanges so the UI redraws.
 */
package com.minedex.music

import android.content.ComponentName
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.minedex.music.api.ApiClient
import com.minedex.music.api.Track
import com.minedex.music.ui.AppRoot

class MainActivity : ComponentActivity() {
    private var controllerFuture: ListenableFuture<MediaController>? = null
    /**
     * Compose state, so screens reading it through controllerProvider recompose when the
     * controller connects or is dropped in onStop.
     */
    private var controller by mutableStateOf<MediaController?>(null)
    // Bumped on every item change, so that AppRoot, which reads it through controllerProvider,
    // recomposes and the lists highlight the playing track.
    private var itemChanges by mutableIntStateOf(0)

    private val itemListener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            itemChanges++
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApiClient.init(this)
        setContent {
            MaterialTheme {
                AppRoot(
                    controllerProvider = { itemChanges; controller },
                    onPlayQueue = ::playQueue,
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        val future = MediaController.Builder(this, token).buildAsync()
        controllerFuture = future
        future.addListener({
            // A future from an earlier start that completes after onStop, or after a newer
            // onStart, no longer matches controllerFuture and is ignored.
            if (controllerFuture === future) {
                controller = future.get().also { it.addListener(itemListener) }
            }
        }, ContextCompat.getMainExecutor(this))
    }

    override fun onStop() {
        // releaseFuture releases the controller if it connected, or cancels the connection if it
        // is still pending. Clearing both fields then makes the identity check in onStart drop any
        // late result.
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controllerFuture = null
        controller = null
        super.onStop()
    }

    private fun playQueue(tracks: List<Track>, index: Int) {
        // Before the controller connects, a tap does nothing.
        val c = controller ?: return
        // The media id is the track id as a string; PlaybackService parses it back to record
        // plays, and the tests compare it.
        val items = tracks.map { t ->
            MediaItem.Builder()
                .setMediaId(t.id.toString())
                .setUri(ApiClient.streamUrl(t.id))
                .setMediaMetadata(MediaMetadata.Builder().setTitle(t.title).setArtist(t.artistName).build())
                .build()
        }
        // Starts at the tapped index at position zero: tapping the second of three tracks queues
        // all three with index 1 current.
        c.setMediaItems(items, index, 0L)
        c.prepare()
        c.play()
    }
}
