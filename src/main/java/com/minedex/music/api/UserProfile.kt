/*
 * Parses a user profile that accepts camelCase or snake_case keys, defaulting instead of throwing
 * when keys are absent.
 */
package com.minedex.music.api

import org.json.JSONObject

data class UserProfile(
    val id: Int,
    val email: String,
    val displayName: String,
    val createdAt: String?,
    val emailVerified: Boolean,
) {
    companion object {
        fun from(o: JSONObject): UserProfile {
            // An empty or absent displayName falls back to display_name, or to email only when
            // display_name is absent.
            val name = o.optString("displayName").ifEmpty { o.optString("display_name", o.optString("email")) }
            // created_at is read only when createdAt is absent, and an empty result becomes null.
            val createdAt = o.optString("createdAt", o.optString("created_at")).ifEmpty { null }
            val verified = o.optBoolean("emailVerified", o.optBoolean("email_verified", false))
            return UserProfile(
                id = o.optInt("id"),
                email = o.optString("email"),
                displayName = name,
                createdAt = createdAt,
                emailVerified = verified,
            )
        }
    }
}
