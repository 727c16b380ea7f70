/*
 * One form serves both signing in and creating an account, switched by registering. submit runs
 * the API call in a coroutine tied to the composition, disables the button while it runs, and
 * shows either the error or a notice. A successful registration returns the form to sign-in mode
 * with the email kept. A successful sign-in hands control to onLoggedIn.
 */
package com.minedex.music.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import com.minedex.music.api.ApiClient

@Composable
fun LoginScreen(onLoggedIn: () -> Unit) {
    // False signs in, true creates an account.
    var registering by remember { mutableStateOf(false) }
    var email by remember { mutableStateOf("") }
    var displayName by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // While true, the submit button is disabled.
    var busy by remember { mutableStateOf(false) }
    // An error in the error colour, or a notice such as "check your email".
    var error by remember { mutableStateOf<String?>(null) }
    var notice by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Both messages are cleared before each attempt, so only the latest outcome shows.
    fun submit() = scope.launch {
        busy = true
        error = null
        notice = null
        try {
            if (registering) {
                // Email and display name are trimmed, but the password is sent as typed. The
                // returned flag says whether the account still needs email verification.
                val verify = ApiClient.register(email.trim(), displayName.trim(), password)
                notice = if (verify) "Account created — check your email to verify it, then sign in."
                else "Account created — sign in."
                // Switching back to sign-in and clearing the password leaves the email in place
                // for the sign-in that follows.
                registering = false
                password = ""
            } else {
                ApiClient.login(email.trim(), password)
                // Called only after login returns without throwing.
                onLoggedIn()
            }
        } catch (e: Exception) {
            // The exception's message is shown as is, so server errors such as a wrong password
            // reach the user verbatim.
            error = e.message ?: "Something went wrong"
        }
        // Runs after both success and failure, re-enabling the button.
        busy = false
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("MineDex Music", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            singleLine = true,
            label = { Text("Email") },
            modifier = Modifier.fillMaxWidth(),
        )
        // The display name is asked for only when creating an account, and its value is kept while
        // the field is hidden.
        if (registering) {
            OutlinedTextField(
                value = displayName,
                onValueChange = { displayName = it },
                singleLine = true,
                label = { Text("Display name") },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            singleLine = true,
            label = { Text("Password") },
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
        )
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        notice?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        Button(onClick = { submit() }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
            Text(if (registering) "Create account" else "Sign in")
        }
        // Changing mode clears the messages but keeps what was typed.
        TextButton(onClick = {
            registering = !registering
            error = null
            notice = null
        }) {
            Text(if (registering) "Have an account? Sign in" else "New here? Create an account")
        }
    }
}
