/*
 * Parses one artist record from JSON, with both counts defaulting to 0 and the optional meta
 * object handed to ArtistMeta.from.
 */
package com.minedex.music.api

import org.json.JSONException
import org.json.JSONObject

data class Artist(
    val id: Int,
    val name: String,
    val slug: String,
    val albumCount: Int,
    val trackCount: Int,
    val meta: ArtistMeta?,
) {
    companion object {
        /**
         * getInt and getString throw JSONException when id, name or slug is missing, failing the
         * whole parse.
         */
        @Throws(JSONException::class)
        fun from(o: JSONObject) = Artist(
            id = o.getInt("id"),
            name = o.getString("name"),
            slug = o.getString("slug"),
            albumCount = o.optInt("albumCount", 0),
            trackCount = o.optInt("trackCount", 0),
            meta = ArtistMeta.from(o.optJSONObject("meta")),
        )
    }
}
