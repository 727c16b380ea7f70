/*
 * Pairs a user profile with stats from JSON; a missing user object throws, while missing stats
 * reaches UserStats.from as null.
 */
package com.minedex.music.api

import org.json.JSONObject

data class MeResponse(val user: UserProfile, val stats: UserStats) {
    companion object {
        fun from(o: JSONObject) = MeResponse(
            user = UserProfile.from(o.getJSONObject("user")),
            stats = UserStats.from(o.optJSONObject("stats")),
        )
    }
}
