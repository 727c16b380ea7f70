/*
 * Callable bound to one playlist that passes its id and name to onOpen.
 */
package com.minedex.music.ui

import com.minedex.music.api.PlaylistInfo

private class PlaylistOpenAction(
    private val onOpen: (Int, String) -> Unit,
    private val pl: PlaylistInfo,
) : () -> Unit {
    override operator fun invoke() {
        onOpen(pl.id, pl.name)
    }
}
