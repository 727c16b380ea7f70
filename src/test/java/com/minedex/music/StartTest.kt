/*
 * Checks that the signed-in app opens on the library, and that once the bwt shared preferences are
 * cleared and the activity recreated it opens on the sign-in screen.
 */
package com.minedex.music

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class StartTest : AppTest(signIn = true) {

    @Test fun opensOnLibraryWithStoredSessionAndOnLoginWithout() {
        app.waitForText("Northern Lights")
        app.onNodeWithContentDescription("Sign out").assertExists()
        app.activity.getSharedPreferences("bwt", 0).edit().clear().commit()
        app.activityRule.scenario.recreate()
        app.waitForText("Sign in")
        app.onNodeWithText("Northern Lights").assertDoesNotExist()
    }
}
