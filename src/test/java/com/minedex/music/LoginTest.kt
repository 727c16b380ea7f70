/*
 * Drives the login form with no stored account against the stub server. It covers signing in with
 * the catalog account, a rejected password, registering and then signing in, and registering when
 * the server requires email verification. The failure texts asserted here come from the server's
 * responses, shown as LoginScreen receives them.
 */
package com.minedex.music

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.minedex.music.api.ApiClient
import org.junit.Assert.assertFalse
import org.junit.Test

class LoginTest : AppTest(signIn = false) {

    /**
     * Finds the field by its label text and types into it.
     */
    private fun fill(label: String, value: String) = app.onNodeWithText(label).performTextInput(value)

    @Test fun signsInWithTheCatalogAccount() {
        fill("Email", "demo@minedex.test")
        fill("Password", "listen123")
        app.onNodeWithText("Sign in").performClick()
        app.waitForText("Northern Lights")
        app.onNodeWithContentDescription("Sign out").assertExists()
    }

    @Test fun wrongPasswordShowsTheServersErrorAndStays() {
        fill("Email", "demo@minedex.test")
        fill("Password", "not-it")
        app.onNodeWithText("Sign in").performClick()
        // The text is the server's error, which LoginScreen shows as the exception's message.
        app.waitForText("Wrong email or password")
        app.onNodeWithText("Sign in").assertExists()
        assertFalse(ApiClient.isLoggedIn())
    }

    @Test fun createsAnAccountThenSignsIn() {
        app.onNodeWithText("New here? Create an account").performClick()
        fill("Email", "new@minedex.test")
        fill("Display name", "New Listener")
        fill("Password", "fresh123")
        app.onNodeWithText("Create account").performClick()
        app.waitForText("Account created — sign in.")
        // Back in sign-in mode with the email kept.
        app.onNodeWithText("new@minedex.test").assertExists()
        // The password was cleared after registering, so it is typed again.
        fill("Password", "fresh123")
        app.onNodeWithText("Sign in").performClick()
        app.waitForText("Northern Lights")
    }

    @Test fun anAccountToVerifySaysSoAndCannotSignInYet() {
        // The stub is shared across tests, so the flag is reset in finally even when an assertion
        // fails.
        HostRule.stub.verifyEmails = true
        try {
            app.onNodeWithText("New here? Create an account").performClick()
            fill("Email", "verify@minedex.test")
            fill("Display name", "Unverified")
            fill("Password", "fresh123")
            app.onNodeWithText("Create account").performClick()
            app.waitForText("Account created — check your email to verify it, then sign in.")
            fill("Password", "fresh123")
            app.onNodeWithText("Sign in").performClick()
            // The server refuses a sign-in before verification, and the form stays in sign-in
            // mode.
            app.waitForText("Verify your email before signing in")
        } finally {
            HostRule.stub.verifyEmails = false
        }
    }
}
