package com.minedex.music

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

    @Test fun createsAPlaylistButNotABlankOne() {
        app.waitForText("Northern Lights")
        app.onNodeWithText("Playlists").performClick()
        app.waitForText("No playlists yet — tap + to create one.")
        app.onNodeWithContentDescription("Create").performClick()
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
        runBlocking { ApiClient.createPlaylist("Road trip") }
        openAlbum("Northern Lights", "Polar Night")
        app.onAllNodesWithContentDescription("Add to playlist")[2].performClick()
        app.waitForText("Road trip")
        app.onNodeWithText("Road trip").performClick()
        app.waitForText("✓ Road trip")
        app.onNodeWithText("Close").performClick()
        app.onNodeWithText("Playlists").performClick()
        app.waitForText("1 tracks")
        app.onNodeWithText("Road trip").performClick()
        app.waitForText("Polar Night")
        app.onNodeWithText("Polar Night").performClick()
        idleUntil { host.player.isPlaying }
        assertEquals("103", host.player.currentMediaItem?.mediaId)
        app.waitUntil(5_000) { app.onAllNodesWithContentDescription("Playing").fetchSemanticsNodes().isNotEmpty() }
        app.onNodeWithContentDescription("Back").performClick()
        app.waitForText("1 tracks")
    }
}
