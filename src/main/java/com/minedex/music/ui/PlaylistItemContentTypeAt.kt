/*
 * Adapts a per-item contentType function to take an index, looking the item up in items.
 */
package com.minedex.music.ui

import com.minedex.music.api.PlaylistInfo

private class PlaylistItemContentTypeAt(
    private val contentType: (PlaylistInfo) -> Any?,
    private val items: List<PlaylistInfo>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
