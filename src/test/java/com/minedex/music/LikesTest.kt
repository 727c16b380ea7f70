/*
 * Checks liking tracks from an album, the Liked list, playing that list and unliking, for a
 * signed-in user. liked asks the server directly, so each wait confirms that a tap reached the API
 * and not just the UI.
 */
package com.minedex.music

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.minedex.music.api.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class LikesTest : AppTest(signIn = true) {

    private fun liked() = runBlocking { ApiClient.likedTracks() }.map { it.title }

    @Test fun likesShowInLikedPlayAllAndUnlike() {
        openAlbum("Northern Lights", "Polar Night")
        // Like buttons follow row order, so index 0 is the first track and index 2 is the third.
        app.onAllNodesWithContentDescription("Like")[0].performClick()
        app.waitUntil(5_000) { liked() == listOf("First Glow") }
        app.onAllNodesWithContentDescription("Like")[2].performClick()
        app.waitUntil(5_000) { liked().size == 2 }
        app.onNodeWithText("Liked").performClick()
        app.waitForText("First Glow")
        app.onNodeWithText("Polar Night").assertExists()
        app.onNodeWithText("Magnetic North").assertDoesNotExist()
        // Play all queues only the liked tracks, starting at the first.
        app.onNodeWithContentDescription("Play all").performClick()
        idleUntil { host.player.isPlaying }
        // The ids match the album's track ids, so the skipped middle track is absent from the
        // queue.
        assertEquals(listOf("101", "103"), (0 until host.player.mediaItemCount).map { host.player.getMediaItemAt(it).mediaId })
        assertEquals("101", host.player.currentMediaItem?.mediaId)
        // The row was liked when it loaded, so a tap unlikes it.
        app.onAllNodesWithContentDescription("Like")[0].performClick()
        app.waitUntil(5_000) { liked() == listOf("Polar Night") }
        // Going to Library and back reloads the Liked list from the server.
        app.onNodeWithText("Library").performClick()
        app.onNodeWithText("Liked").performClick()
        app.waitForText("Polar Night")
        // One row is left; First Glow still shows in the player bar.
        assertEquals(1, app.onAllNodesWithContentDescription("Like").fetchSemanticsNodes().size)
    }
}
