/*
 * Builds a stats snapshot from a JSON object. A null object becomes all-zero counts, any missing
 * count becomes zero, and each topArtists element is parsed by TopArtist.from.
 */
package com.minedex.music.api

import org.json.JSONException
import org.json.JSONObject

/** Parsed from { plays, playsLast7Days, listenSecs, distinctTracks, likedCount, playlistCount, topArtists[] }. */
data class UserStats(
    val plays: Int,
    val playsLast7Days: Int,
    val listenSecs: Int,
    val distinctTracks: Int,
    val likedCount: Int,
    val playlistCount: Int,
    val topArtists: List<TopArtist> = emptyList(),
) {
    companion object {
        /**
         * getJSONObject throws when a topArtists element is not a JSON object.
         */
        @Throws(JSONException::class)
        fun from(j: JSONObject?): UserStats {
            if (j == null) {
                // The topArtists parameter falls back to its empty-list default.
                return UserStats(0, 0, 0, 0, 0, 0)
            }
            // optJSONArray yields null for a missing or non-array value, so both mean no artists.
            val arr = j.optJSONArray("topArtists")
            val artists = if (arr != null) {
                (0 until arr.length()).map { TopArtist.from(arr.getJSONObject(it)) }
            } else {
                emptyList()
            }
            return UserStats(
                j.optInt("plays", 0),
                j.optInt("playsLast7Days", 0),
                j.optInt("listenSecs", 0),
                j.optInt("distinctTracks", 0),
                j.optInt("likedCount", 0),
                j.optInt("playlistCount", 0),
                artists,
            )
        }
    }
}
