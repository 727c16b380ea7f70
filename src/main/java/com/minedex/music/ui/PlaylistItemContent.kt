/*
 * Renders one tappable row of a lazy playlist list. For a given index it looks up the PlaylistInfo
 * in the list passed to the constructor and shows the playlist's name above its track count.
 * Tapping the row passes that playlist's id and name to the callback.
 */
package com.minedex.music.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.minedex.music.api.PlaylistInfo

class PlaylistItemContent(private val items: List<PlaylistInfo>, private val onOpen: (Int, String) -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or the lookup throws, so the caller's item count must
        // match this list's size.
        val pl = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onOpen(pl.id, pl.name) }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Weight 1 lets the text column fill the row's remaining width.
            Column(modifier = Modifier.weight(1f)) {
                Text(pl.name, style = MaterialTheme.typography.bodyLarge)
                // The count is shown in a smaller, muted style beneath the name.
                Text(
                    "${pl.trackCount} tracks",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
