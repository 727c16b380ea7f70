/*
 * Covers playlists end to end against the stub: a blank name is refused and a real one is created,
 * then a playlist seeded through ApiClient gets a track from an album, is opened from the
 * Playlists tab and played, with the Playing highlight following the player.
 */
package com.minedex.music

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.minedex.music.api.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaylistsTest : AppTest(signIn = true) {

    /**
     * True when one node has both this text and the Playing description.
     */
    private fun playing(title: String) =
        app.onAllNodes(hasText(title) and hasContentDescription("Playing")).fetchSemanticsNodes().isNotEmpty()

    @Test fun createsAPlaylistButNotABlankOne() {
        app.waitForText("Northern Lights")
        app.onNodeWithText("Playlists").performClick()
        app.waitForText("No playlists yet — tap + to create one.")
        app.onNodeWithContentDescription("Create").performClick()
        // Only spaces: the stub trims names and answers 400 for an empty one, so the next checks
        // expect the dialog still open and no playlist stored.
        app.onNodeWithText("Name").performTextInput("   ")
        app.onNodeWithText("Create").performClick()
        app.waitForIdle()
        app.onNodeWithText("New playlist").assertExists()
        assertTrue(runBlocking { ApiClient.playlists() }.isEmpty())
        app.onNodeWithText("Name").performTextInput("Road trip")
        app.onNodeWithText("Create").performClick()
        app.waitForText("Road trip")
        app.onNodeWithText("0 tracks").assertExists()
        app.onNodeWithText("New playlist").assertDoesNotExist()
    }

    @Test fun addsATrackThenOpensAndPlaysThePlaylist() {
        // Seeds Road trip with track 101 before the album is opened, so it reads 2 tracks once one
        // more is added.
        runBlocking { ApiClient.addToPlaylist(ApiClient.createPlaylist("Road trip"), 101) }
        openAlbum("Northern Lights", "Polar Night")
        app.onAllNodesWithContentDescription("Add to playlist")[2].performClick()
        app.waitForText("Road trip")
        app.onNodeWithText("Road trip").performClick()
        app.waitForText("✓ Road trip")
        app.onNodeWithText("Close").performClick()
        app.onNodeWithText("Playlists").performClick()
        // 2 tracks: the seeded 101 plus the one just added; the stub skips a track already in the
        // list, so a repeat add would still count 2.
        app.waitForText("2 tracks")
        app.onNodeWithText("Road trip").performClick()
        app.waitForText("Polar Night")
        app.onNodeWithText("First Glow").performClick()
        idleUntil { host.player.isPlaying }
        assertEquals("101", host.player.currentMediaItem?.mediaId)
        app.waitUntil(5_000) { playing("First Glow") }
        // The highlight follows the player to the next track while the playlist shows.
        app.onNodeWithContentDescription("Next").performClick()
        app.waitUntil(5_000) { playing("Polar Night") && !playing("First Glow") }
        app.onNodeWithContentDescription("Back").performClick()
        app.waitForText("2 tracks")
    }
}
