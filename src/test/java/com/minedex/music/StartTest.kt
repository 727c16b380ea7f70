package com.minedex.music

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = HostRule(signIn = true)
    private val app = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(host).around(app)

    @Test fun opensOnLibraryWithStoredSessionAndOnLoginWithout() {
        app.waitForText("Northern Lights")
        app.onNodeWithContentDescription("Sign out").assertExists()
        app.activity.getSharedPreferences("bwt", 0).edit().clear().commit()
        app.activityRule.scenario.recreate()
        app.waitForText("Sign in")
        app.onNodeWithText("Northern Lights").assertDoesNotExist()
    }
}
