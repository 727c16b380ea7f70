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
         * Missing, null or empty genre and releaseDate all become null; the other fields throw
         * JSONException when absent.
         */
        fun from(o: JSONObject): Album = Album(
            id = o.getInt("id"),
            slug = o.getString("slug"),
            title = o.getString("title"),
            artistName = o.getString("artistName"),
            genre = if (o.isNull("genre")) null else o.optString("genre").ifEmpty { null },
            releaseDate = if (o.isNull("releaseDate")) null else o.optString("releaseDate").ifEmpty { null },
        )
    }
}
