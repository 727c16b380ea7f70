/*
 * Holds one labelled link and its URL; isPrimary is false unless given.
 */
package com.minedex.music.api

data class ArtistLink(
    val id: String,
    val label: String,
    val url: String,
    val isPrimary: Boolean = false,
)
