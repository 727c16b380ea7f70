/*
 * Walks the tabs of the signed-in app: each tap shows its screen and moves the selection, Library
 * stays selected inside an album and, tapped again, brings back City at Dawn, and after sign-out
 * no tab exists.
 */
package com.minedex.music

import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class TabsTest : AppTest(signIn = true) {

    /**
     * Requires a selectable node, so ordinary text with the same words, like a heading, isn't
     * matched.
     */
    private fun tab(name: String) = app.onNode(hasText(name) and isSelectable())

    @Test fun tabsSwitchScreensLightTheirTabAndHideOnLogin() {
        app.waitForText("Northern Lights")
        tab("Library").assertIsSelected()
        tab("Playlists").performClick()
        app.waitForText("No playlists yet — tap + to create one.")
        tab("Playlists").assertIsSelected()
        tab("Library").assertIsNotSelected()
        tab("Liked").performClick()
        app.waitForText("Liked Songs")
        tab("Liked").assertIsSelected()
        tab("Library").performClick()
        openAlbum("Northern Lights", "First Glow")
        tab("Library").assertIsSelected()
        tab("Library").performClick()
        app.waitForText("City at Dawn")
        app.onNodeWithContentDescription("Sign out").performClick()
        app.waitForText("Sign in")
        tab("Library").assertDoesNotExist()
        tab("Liked").assertDoesNotExist()
    }
}
