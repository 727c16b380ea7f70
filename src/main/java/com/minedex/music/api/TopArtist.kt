/*
 * Parses one entry leniently: absent name or slug become empty strings and absent plays becomes 0.
 */
package com.minedex.music.api

import org.json.JSONObject

data class TopArtist(val name: String, val slug: String, val plays: Int) {
    companion object {
        fun from(o: JSONObject) = TopArtist(
            name = o.optString("name"),
            slug = o.optString("slug"),
            plays = o.optInt("plays", 0),
        )
    }
}
