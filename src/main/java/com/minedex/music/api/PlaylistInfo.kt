/*
 * Parses playlist JSON; id and name are required, while a missing track_count yields 0.
 */
package com.minedex.music.api

import org.json.JSONObject

data class PlaylistInfo(val id: Int, val name: String, val trackCount: Int) {
    companion object {
        fun from(o: JSONObject) = PlaylistInfo(o.getInt("id"), o.getString("name"), o.optInt("track_count"))
    }
}
