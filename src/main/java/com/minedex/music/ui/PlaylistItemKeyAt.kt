/*
 * Adapts a per-item key function to take an index; an index outside items throws.
 */
package com.minedex.music.ui

import com.minedex.music.api.PlaylistInfo

private class PlaylistItemKeyAt(
    private val key: (PlaylistInfo) -> Any,
    private val items: List<PlaylistInfo>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
