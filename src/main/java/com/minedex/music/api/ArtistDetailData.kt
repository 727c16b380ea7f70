/*
 * Holds an artist together with its meta, albums and tracks as one value.
 */
package com.minedex.music.api

data class ArtistDetailData(
    val artist: Artist,
    val meta: ArtistMeta?,
    val albums: List<Album>,
    val tracks: List<Track>,
)
