/*
 * Runs the shared ExoPlayer inside a media session and reports a play to the API once per item
 * each time that item starts playing. Every connecting controller gets the same session, which is
 * created in onCreate and released with its player in onDestroy.
 */
package com.minedex.music

import androidx.media3.common.Player
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.minedex.music.api.ApiClient
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Plays the queue that MainActivity's MediaController hands over; streams go through ApiClient.http. */
class PlaybackService : MediaSessionService() {
    private var session: MediaSession? = null
    private val scope = MainScope()
    // Media id of the item whose play has been recorded; cleared when the item changes.
    private var recorded: String? = null

    override fun onCreate() {
        super.onCreate()
        ApiClient.init(this)
        // The player's stream requests go through the same OkHttp client as the API calls.
        val player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(OkHttpDataSource.Factory(ApiClient.http)))
            .build()
        player.addListener(object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                // A transition clears the mark first, so the new item is recorded as soon as it
                // plays, even when the player reports both in one batch of events.
                if (events.contains(Player.EVENT_MEDIA_ITEM_TRANSITION)) recorded = null
                val id = player.currentMediaItem?.mediaId ?: return
                // Pausing and resuming keeps id equal to recorded, so each item is reported once:
                // 101 playing records 101, a pause and resume records nothing, and a move to 102
                // records 102.
                if (player.isPlaying && id != recorded) {
                    recorded = id
                    // Ids that are not numbers are marked but never sent. The call runs in scope,
                    // so onDestroy cancels any call still pending.
                    id.toIntOrNull()?.let { scope.launch { ApiClient.recordPlay(it) } }
                }
            }
        })
        session = MediaSession.Builder(this, player).build()
    }

    /**
     * Every controller gets the one session, and after onDestroy it gets null.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onDestroy() {
        session?.run {
            player.release()
            release()
        }
        session = null
        scope.cancel()
        super.onDestroy()
    }
}
