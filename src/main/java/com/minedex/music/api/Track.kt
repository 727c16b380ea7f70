/*
 * Maps a track JSON object to Track, where id, title, albumId, albumTitle and artistName are
 * required and throw JSONException when missing.
 */
package com.minedex.music.api

import org.json.JSONObject

data class Track(
    val id: Int,
    val title: String,
    val trackNo: Int,
    val durationSecs: Double?,
    val albumId: Int,
    val albumTitle: String,
    val artistName: String,
    val liked: Boolean,
) {
    companion object {
        /**
         * A missing trackNo becomes 0 and a missing liked becomes false, while durationSecs stays
         * null when the key is absent or JSON null.
         */
        fun from(o: JSONObject): Track = Track(
            id = o.getInt("id"),
            title = o.getString("title"),
            trackNo = o.optInt("trackNo"),
            durationSecs = if (o.isNull("durationSecs")) null else o.getDouble("durationSecs"),
            albumId = o.getInt("albumId"),
            albumTitle = o.getString("albumTitle"),
            artistName = o.getString("artistName"),
            liked = o.optBoolean("liked", false),
        )
    }
}
