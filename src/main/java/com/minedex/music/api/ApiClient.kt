/*
 * Wraps the music server's JSON HTTP API for the app and keeps the login session across restarts.
 * Each call builds an OkHttp request against BASE and passes it to run, which executes it off the
 * main thread, parses the body and turns a non-2xx status into ApiException. The session lives
 * only in shared preferences: cookieJar writes it when a response sets bwt_session and reads it
 * back for each request. init must be called before any method that touches the session, because
 * they all read appContext.
 */
package com.minedex.music.api

import android.content.Context
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Client for the music API. Persists the bwt_session cookie in shared
 * preferences and sends it with every request through [cookieJar].
 */
object ApiClient {
    /** The system property minedex.api.base points the app at another server, e.g. the stub. */
    val BASE: String = System.getProperty("minedex.api.base", "https://www.streamhost.example/music")

    /**
     * Shared-preferences file and key that hold the raw bwt_session value, without the
     * "bwt_session=" prefix.
     */
    private const val PREFS = "bwt"
    private const val KEY_COOKIE = "session_cookie"

    /**
     * Set by init. Any access before then throws UninitializedPropertyAccessException, including
     * cookie loading during the first request.
     */
    private lateinit var appContext: Context

    /**
     * A CookieJar that replays our persisted bwt_session cookie on every request
     * and captures it from responses. An empty bwt_session value clears the
     * stored session.
     */
    internal val cookieJar: CookieJar = object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            // A response that does not set bwt_session leaves the stored value as it was, so
            // ordinary API replies don't log the user out.
            val v = cookies.firstOrNull { it.name == "bwt_session" }?.value
            if (v != null) saveCookie(if (v.isNotEmpty()) v else null)
        }
        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            // The cookie is rebuilt from preferences on every request rather than cached, so
            // logout or a new login takes effect on the next call.
            val v = sessionCookie() ?: return emptyList()
            return listOf(
                Cookie.Builder()
                    .name("bwt_session").value(v)
                    .domain("www.streamhost.example").path("/music").secure().build()
            )
        }
    }

    /**
     * Built on first use. Every request goes through this single client, so all of them share
     * cookieJar.
     */
    val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .build()
    }

    private val json = "application/json".toMediaType()

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun sessionCookie(): String? =
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_COOKIE, null)

    private fun saveCookie(value: String?) {
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().apply {
            if (value == null) remove(KEY_COOKIE) else putString(KEY_COOKIE, value)
        }.apply()
    }

    /**
     * A stored value of "abc" yields "bwt_session=abc". With no session, the result is an empty
     * string.
     */
    fun cookieHeader(): String = sessionCookie()?.let { "bwt_session=$it" } ?: ""
    /**
     * Only checks that a cookie is stored; the server is not asked whether it is still valid.
     */
    fun isLoggedIn(): Boolean = sessionCookie() != null
    fun logout() = saveCookie(null)

    class ApiException(message: String) : Exception(message)

    /**
     * execute blocks, so it runs on Dispatchers.IO. use closes the response even when ApiException
     * is thrown.
     */
    private suspend fun run(request: Request): JSONObject = withContext(Dispatchers.IO) {
        http.newCall(request).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            // A body that is empty or not JSON becomes an empty object. A failed call then reports
            // "HTTP 500" (for example), and a successful one makes the caller's getJSONArray or
            // getInt throw JSONException.
            val parsed = try { JSONObject(body) } catch (_: Exception) { JSONObject() }
            if (!resp.isSuccessful) {
                // Prefers the server's "error" text and falls back to the status code.
                throw ApiException(parsed.optString("error", "HTTP ${resp.code}"))
            }
            parsed
        }
    }

    // --- auth ---
    suspend fun login(email: String, password: String) {
        val body = JSONObject().put("email", email).put("password", password)
        val req = Request.Builder()
            .url("$BASE/api/auth/login")
            .post(body.toString().toRequestBody(json))
            .build()
        // The response body is ignored. Success is judged by whether cookieJar stored a session
        // while run was executing.
        run(req)
        if (!isLoggedIn()) throw ApiException("No session cookie received")
    }

    suspend fun register(email: String, displayName: String, password: String): Boolean {
        val body = JSONObject()
            .put("email", email).put("displayName", displayName).put("password", password)
        val req = Request.Builder()
            .url("$BASE/api/auth/register")
            .post(body.toString().toRequestBody(json))
            .build()
        // The result is true only when the server asks for verification; if the field is missing,
        // it is false.
        return run(req).optBoolean("verifyRequired", false)
    }

    // --- library ---
    suspend fun albums(): List<Album> {
        val req = Request.Builder().url("$BASE/api/albums").build()
        val arr = run(req).getJSONArray("albums")
        return (0 until arr.length()).map { Album.from(arr.getJSONObject(it)) }
    }

    suspend fun album(slug: String): Pair<Album, List<Track>> {
        // slug is placed in the path as given, with no encoding.
        val req = Request.Builder().url("$BASE/api/albums/$slug").build()
        val obj = run(req)
        val album = Album.from(obj.getJSONObject("album"))
        val arr = obj.getJSONArray("tracks")
        val tracks = (0 until arr.length()).map { Track.from(arr.getJSONObject(it)) }
        return album to tracks
    }

    /**
     * Only builds URLs; no request is made here.
     */
    fun coverUrl(albumId: Int): String = "$BASE/api/cover/$albumId"
    fun streamUrl(trackId: Int): String = "$BASE/api/stream/$trackId"

    // --- playlists ---
    suspend fun playlists(): List<PlaylistInfo> {
        val req = Request.Builder().url("$BASE/api/playlists").build()
        val arr = run(req).getJSONArray("playlists")
        return (0 until arr.length()).map { PlaylistInfo.from(arr.getJSONObject(it)) }
    }

    suspend fun playlist(id: Int): Pair<String, List<Track>> {
        val req = Request.Builder().url("$BASE/api/playlists/$id").build()
        val obj = run(req)
        val pl = obj.getJSONObject("playlist")
        val arr = obj.getJSONArray("tracks")
        val tracks = (0 until arr.length()).map { Track.from(arr.getJSONObject(it)) }
        // Returns the playlist's name with its tracks. A missing "name" throws JSONException.
        return pl.getString("name") to tracks
    }

    suspend fun createPlaylist(name: String): Int {
        val req = Request.Builder()
            .url("$BASE/api/playlists")
            .post(JSONObject().put("name", name).toString().toRequestBody(json))
            .build()
        // Returns the server-assigned id of the new playlist.
        return run(req).getInt("id")
    }

    suspend fun addToPlaylist(playlistId: Int, trackId: Int) {
        val req = Request.Builder()
            .url("$BASE/api/playlists/$playlistId/tracks")
            .post(JSONObject().put("trackId", trackId).toString().toRequestBody(json))
            .build()
        run(req)
    }

    // --- likes ---
    suspend fun likedTracks(): List<Track> {
        val req = Request.Builder().url("$BASE/api/likes").build()
        val arr = run(req).getJSONArray("tracks")
        return (0 until arr.length()).map { Track.from(arr.getJSONObject(it)) }
    }

    suspend fun toggleLike(trackId: Int): Boolean {
        val req = Request.Builder()
            .url("$BASE/api/likes")
            .post(JSONObject().put("trackId", trackId).toString().toRequestBody(json))
            .build()
        // Returns the like state after the toggle, or false if the server omits "liked".
        return run(req).optBoolean("liked", false)
    }

    // --- plays ---
    suspend fun recordPlay(trackId: Int) {
        // Recording a play is best effort; failures are ignored.
        try {
            // Any exception from building or running the request is swallowed, so callers never
            // see a failure.
            val req = Request.Builder()
                .url("$BASE/api/plays")
                .post(JSONObject().put("trackId", trackId).toString().toRequestBody(json))
                .build()
            run(req)
        } catch (_: Exception) {
        }
    }
}
