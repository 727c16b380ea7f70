/*
 * Stateless selector mapping each PlaylistInfo to its integer id field.
 */
package com.minedex.music.ui

import com.minedex.music.api.PlaylistInfo

private object PlaylistIdSelector : (PlaylistInfo) -> Int {
    override operator fun invoke(it: PlaylistInfo): Int = it.id
}
