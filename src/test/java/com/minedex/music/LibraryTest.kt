/*
 * End-to-end checks of browsing and signing out for a signed-in user against the stub catalog. One
 * test goes from the album list into an album, starts playback from a tapped track, and checks the
 * queue the service's player received. The other signs out and recreates the activity to show that
 * the signed-out state survives.
 */
package com.minedex.music

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.minedex.music.api.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class LibraryTest : AppTest(signIn = true) {

    @Test fun listsAlbumsOpensOneAndPlaysFromATappedTrack() {
        app.waitForText("Northern Lights")
        app.onNodeWithText("City at Dawn").assertExists()
        app.onNodeWithText("Mara Quell").assertExists()
        app.onNodeWithText("Northern Lights").performClick()
        app.waitForText("First Glow")
        app.onNodeWithText("Ambient").assertExists()
        app.onNodeWithText("2021-03-14").assertExists()
        // Each row holds its number and its duration.
        listOf("First Glow" to "3:34", "Magnetic North" to "3:06", "Polar Night" to "4:01").forEachIndexed { i, (title, time) ->
            app.onNode(hasText(title) and hasText("${i + 1}") and hasText(time)).assertExists()
        }
        app.onNodeWithText("Magnetic North").performClick()
        // The controller hands the queue to the service asynchronously, so the test waits on the
        // player itself.
        idleUntil { host.player.mediaItemCount == 3 }
        // The whole album is queued in order, with the tapped second track current, so the index
        // is 1.
        assertEquals(listOf("101", "102", "103"), (0 until 3).map { host.player.getMediaItemAt(it).mediaId })
        assertEquals(1, host.player.currentMediaItemIndex)
        app.onNodeWithContentDescription("Back").performClick()
        // The server sends null for this album's genre and date, and neither shows.
        openAlbum("Low Tide", "Salt")
        app.onNodeWithText("null").assertDoesNotExist()
    }

    @Test fun signOutReturnsToLoginAndARestartStaysThere() {
        app.waitForText("Northern Lights")
        app.onNodeWithContentDescription("Sign out").performClick()
        app.waitForText("Sign in")
        assertFalse(ApiClient.isLoggedIn())
        // Recreating rebuilds the activity, so Sign in appearing again shows that the sign-out
        // outlived the activity.
        app.activityRule.scenario.recreate()
        app.waitForText("Sign in")
        app.onNodeWithText("Northern Lights").assertDoesNotExist()
    }
}
