/*
 * Checks one playback run in the signed-in app: tapping a track row starts the player, the stub
 * records the stream and the play, the bar shows the track, Next skips and Pause stops. Each step
 * waits on the player state first, then on the Compose tree.
 */
package com.minedex.music

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaybackTest : AppTest(signIn = true) {

    @Test fun playsTheTappedTrackShowsItInTheBarThenNextAndPause() {
        openAlbum("Northern Lights", "Magnetic North")
        app.onNodeWithText("Magnetic North").performClick()
        idleUntil { host.player.isPlaying }
        assertEquals("102", host.player.currentMediaItem?.mediaId)
        // The stream went out with the session cookie, and the play was recorded.
        idleUntil { HostRule.stub.plays.contains(host.email to 102) }
        // Not polled, so the stream request must already be in the stub's list by the time the
        // play appears.
        assertTrue(HostRule.stub.streams.contains(host.email to 102))
        // The bar shows the track beside its row.
        app.waitUntil(5_000) { app.onAllNodesWithContentDescription("Pause").fetchSemanticsNodes().isNotEmpty() }
        // Two nodes, the row and the bar; waiting for Pause first makes sure the bar is drawn
        // before counting.
        assertEquals(2, app.onAllNodesWithText("Magnetic North").fetchSemanticsNodes().size)
        app.onNodeWithContentDescription("Next").performClick()
        idleUntil { host.player.currentMediaItem?.mediaId == "103" && host.player.isPlaying }
        app.waitUntil(5_000) {
            // Reaches two only once the bar has switched to track 103.
            app.onAllNodesWithText("Polar Night").fetchSemanticsNodes().size == 2 &&
                app.onAllNodesWithContentDescription("Pause").fetchSemanticsNodes().isNotEmpty()
        }
        app.onNodeWithContentDescription("Pause").performClick()
        idleUntil { !host.player.isPlaying }
        app.waitUntil(5_000) { app.onAllNodesWithContentDescription("Resume").fetchSemanticsNodes().isNotEmpty() }
    }
}
