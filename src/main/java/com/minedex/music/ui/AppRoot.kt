/*
 * Shows one of several app screens, chosen by a remembered Screen value, above a player bar and,
 * once past login, a bottom navigation bar. Each screen gets callbacks that assign a new Screen,
 * so all navigation goes through that one state. Play requests go to the caller through
 * onPlayQueue, and the player is read through controllerProvider to mark the current track and to
 * stop playback on logout.
 */
package com.minedex.music.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.media3.session.MediaController
import com.minedex.music.api.ApiClient
import com.minedex.music.api.Track

@Composable
fun AppRoot(
    controllerProvider: () -> MediaController?,
    onPlayQueue: (List<Track>, Int) -> Unit,
) {
    // Held with remember, not rememberSaveable, so the screen survives recomposition but resets on
    // configuration change; isLoggedIn() is checked only at first composition.
    var screen by remember {
        mutableStateOf<Screen>(if (ApiClient.isLoggedIn()) Screen.Albums else Screen.Login)
    }
    // Id of the track currently loaded in the player, used to highlight it in track lists
    // (controllerProvider reads state that changes with the player's item, so this recomposes)
    val currentTrackId = controllerProvider()?.currentMediaItem?.mediaId?.toIntOrNull()
    // Derived from the screen rather than ApiClient, so the navigation bar hides only while the
    // Login screen is showing.
    val loggedIn = screen !is Screen.Login

    Surface(modifier = Modifier.fillMaxSize()) {
        // The content column has weight 1f, so it takes whatever height the player bar and
        // navigation bar leave.
        Column {
            // === Main content area (fills remaining space) ===
            Column(Modifier.weight(1f)) {
                // Copying the delegated screen into s allows smart casts to reach slug, id and
                // name. Logout runs in order: clear the session, pause and empty the player, then
                // show Login.
                when (val s = screen) {
                    is Screen.Login -> LoginScreen(onLoggedIn = { screen = Screen.Albums })
                    is Screen.Albums -> AlbumsScreen(
                        onOpen = { slug -> screen = Screen.AlbumDetail(slug) },
                        onLoggedOut = {
                            ApiClient.logout()
                            controllerProvider()?.apply { pause(); clearMediaItems() }
                            screen = Screen.Login
                        },
                    )
                    is Screen.AlbumDetail -> AlbumScreen(
                        slug = s.slug,
                        onBack = { screen = Screen.Albums },
                        onPlayQueue = onPlayQueue,
                    )
                    is Screen.Playlists -> PlaylistsScreen(
                        onOpen = { id, name -> screen = Screen.PlaylistDetail(id, name) },
                    )
                    is Screen.PlaylistDetail -> PlaylistDetailScreen(
                        playlistId = s.id,
                        initialName = s.name,
                        onBack = { screen = Screen.Playlists },
                        onPlayQueue = onPlayQueue,
                        currentTrackId = currentTrackId,
                    )
                    is Screen.Liked -> LikedScreen(
                        onPlayQueue = onPlayQueue,
                        currentTrackId = currentTrackId,
                    )
                }
            }

            // === Player bar ===
            PlayerBar(controllerProvider = controllerProvider)

            // === Bottom navigation bar ===
            if (loggedIn) {
                // Each tab also counts its detail screen as selected. For example, on AlbumDetail
                // the Library tab stays highlighted, and tapping it returns to the album list and
                // drops the slug.
                NavigationBar {
                    NavigationBarItem(
                        selected = screen is Screen.Albums || screen is Screen.AlbumDetail,
                        onClick = { screen = Screen.Albums },
                        icon = { Icon(Icons.Default.Album, contentDescription = null) },
                        label = { Text("Library") },
                    )
                    // Tapping Playlists from PlaylistDetail returns to the list and drops the id
                    // and name.
                    NavigationBarItem(
                        selected = screen is Screen.Playlists || screen is Screen.PlaylistDetail,
                        onClick = { screen = Screen.Playlists },
                        icon = { Icon(Icons.Default.QueueMusic, contentDescription = null) },
                        label = { Text("Playlists") },
                    )
                    // Liked has no detail screen, so only its own screen selects it.
                    NavigationBarItem(
                        selected = screen is Screen.Liked,
                        onClick = { screen = Screen.Liked },
                        icon = { Icon(Icons.Default.Favorite, contentDescription = null) },
                        label = { Text("Liked") },
                    )
                }
            }
        }
    }
}
