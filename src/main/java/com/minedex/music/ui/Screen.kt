package com.minedex.music.ui

/**
 * Sealed, so a when over Screen can be exhaustive without an else branch.
 */
sealed class Screen {
    data object Login    : Screen()
    data object Albums   : Screen()
    data object Playlists: Screen()
    data object Liked    : Screen()
    /** Detail screen for a single album; keyed by [slug]. */
    data class AlbumDetail(val slug: String) : Screen()
    /** Detail screen for a single playlist; keyed by [id]. */
    data class PlaylistDetail(val id: Int, val name: String) : Screen()
}
