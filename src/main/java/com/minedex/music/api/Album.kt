package com.minedex.music.api

import org.json.JSONObject

data class Album(
    val id: Int,
    val slug: String,
    val title: String,
    val artistName: String,
    val genre: String?,
    val releaseDate: String?,
) {
    companion object {
        /**
         * Missing or empty genre and releaseDate both become null; the other fields throw
         * JSONException when absent.
         */
        fun from(o: JSONObject): Album = Album(
            id = o.getInt("id"),
            slug = o.getString("slug"),
            title = o.getString("title"),
            artistName = o.getString("artistName"),
            genre = o.optString("genre").ifEmpty { null },
            releaseDate = o.optString("releaseDate").ifEmpty { null },
        )
    }
}
