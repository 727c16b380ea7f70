// Stand-in for the music API that ApiClient calls, which can't be had here: a small HTTP server on
// 127.0.0.1 for exactly ApiClient's endpoints. Users, sessions (the bwt_session cookie),
// playlists, likes and plays live in memory; the catalog and its one account come from
// stubs/catalog.json; covers are solid-colour PNGs made per album; every stream is stubs/tone.mp3,
// a short tone made with Debian's lame. Tests start it in-process; to run it alone, see README.
package com.minedex.music.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

class MusicApiStub(dir: File = File("stubs"), port: Int = 0, var verifyEmails: Boolean = false) {
    private class User(val id: Int, val email: String, val displayName: String, val password: String, val verified: Boolean)
    private class Playlist(val id: Int, val owner: User, val name: String, val tracks: MutableList<Int> = mutableListOf())
    private class Reply(val status: Int, val type: String, val bytes: ByteArray, val cookie: String? = null)

    private val albums = mutableListOf<JSONObject>()
    private val tracks = LinkedHashMap<Int, JSONObject>()
    private val users = mutableListOf<User>()
    private val sessions = HashMap<String, User>()
    private val playlists = mutableListOf<Playlist>()
    private val likes = HashMap<User, LinkedHashSet<Int>>()
    /** Plays and stream requests, as (email, trackId), in the order they came. */
    val plays = mutableListOf<Pair<String, Int>>()
    val streams = mutableListOf<Pair<String, Int>>()
    private val audio = File(dir, "tone.mp3").readBytes()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val base: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        val catalog = JSONObject(File(dir, "catalog.json").readText())
        catalog.getJSONArray("accounts").forEachObject {
            addUser(it.getString("email"), it.getString("displayName"), it.getString("password"), true)
        }
        catalog.getJSONArray("albums").forEachObject { a ->
            val list = a.remove("tracks") as JSONArray
            albums += a
            var no = 0
            list.forEachObject { t ->
                tracks[t.getInt("id")] = t.put("trackNo", ++no).put("albumId", a.getInt("id"))
                    .put("albumTitle", a.getString("title")).put("artistName", a.getString("artistName"))
            }
        }
        server.createContext("/api/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun JSONArray.forEachObject(f: (JSONObject) -> Unit) = (0 until length()).forEach { f(getJSONObject(it)) }

    private fun addUser(email: String, name: String, password: String, verified: Boolean) =
        User(users.size + 1, email, name, password, verified).also { users += it }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/api/").trimEnd('/').split('/')
        val text = ex.requestBody.readBytes().decodeToString()
        val reply = try {
            val body = if (text.isBlank()) JSONObject() else JSONObject(text)
            synchronized(this) { route(ex.requestMethod, path, body, session(ex)) }
        } catch (e: Exception) {
            error(400, "Bad request: ${e.message}")
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        reply.cookie?.let { ex.responseHeaders.add("Set-Cookie", "bwt_session=$it; Path=/; HttpOnly") }
        ex.sendResponseHeaders(reply.status, reply.bytes.size.toLong())
        ex.responseBody.write(reply.bytes)
        ex.close()
    }

    private fun session(ex: HttpExchange): String? = ex.requestHeaders["Cookie"].orEmpty()
        .flatMap { it.split(';') }.map { it.trim() }
        .firstOrNull { it.startsWith("bwt_session=") }?.removePrefix("bwt_session=")

    private fun json(o: JSONObject, status: Int = 200, cookie: String? = null) =
        Reply(status, "application/json", o.toString().toByteArray(), cookie)

    private fun error(status: Int, message: String) = json(JSONObject().put("error", message), status)

    private fun trackJson(id: Int, user: User) = JSONObject(tracks.getValue(id).toString())
        .put("liked", likes[user]?.contains(id) == true)

    private fun route(method: String, p: List<String>, body: JSONObject, token: String?): Reply {
        if (p[0] == "auth" && method == "POST") when (p.getOrNull(1)) {
            "login" -> return login(body)
            "register" -> return register(body)
        }
        val user = token?.let { sessions[it] } ?: return error(401, "Not signed in")
        val id = p.getOrNull(1)?.toIntOrNull()
        val get = method == "GET"
        return when {
            get && p == listOf("albums") -> json(JSONObject().put("albums", JSONArray(albums)))
            get && p.size == 2 && p[0] == "albums" -> {
                val album = albums.firstOrNull { it.getString("slug") == p[1] } ?: return error(404, "No such album")
                val list = tracks.values.filter { it.getInt("albumId") == album.getInt("id") }
                json(JSONObject().put("album", album).put("tracks", JSONArray(list.map { trackJson(it.getInt("id"), user) })))
            }
            get && p.size == 2 && p[0] == "cover" -> cover(albums.firstOrNull { it.getInt("id") == id } ?: return error(404, "No such album"))
            get && p.size == 2 && p[0] == "stream" -> {
                if (id !in tracks) return error(404, "No such track")
                streams += user.email to id!!
                Reply(200, "audio/mpeg", audio)
            }
            p == listOf("playlists") -> if (get) {
                val mine = playlists.filter { it.owner == user }.map {
                    JSONObject().put("id", it.id).put("name", it.name).put("track_count", it.tracks.size)
                }
                json(JSONObject().put("playlists", JSONArray(mine)))
            } else {
                val name = body.optString("name").trim()
                if (name.isEmpty()) return error(400, "A playlist needs a name")
                val pl = Playlist(playlists.size + 1, user, name).also { playlists += it }
                json(JSONObject().put("id", pl.id).put("name", pl.name))
            }
            p.size >= 2 && p[0] == "playlists" -> {
                val pl = playlists.firstOrNull { it.id == id && it.owner == user } ?: return error(404, "No such playlist")
                if (get && p.size == 2) {
                    json(JSONObject().put("playlist", JSONObject().put("id", pl.id).put("name", pl.name))
                        .put("tracks", JSONArray(pl.tracks.map { trackJson(it, user) })))
                } else if (!get && p.size == 3 && p[2] == "tracks") {
                    val trackId = body.getInt("trackId")
                    if (trackId !in tracks) return error(404, "No such track")
                    if (trackId !in pl.tracks) pl.tracks += trackId
                    json(JSONObject().put("ok", true))
                } else error(404, "Not found")
            }
            p == listOf("likes") -> {
                val mine = likes.getOrPut(user) { LinkedHashSet() }
                if (get) return json(JSONObject().put("tracks", JSONArray(mine.map { trackJson(it, user) })))
                val trackId = body.getInt("trackId")
                if (trackId !in tracks) return error(404, "No such track")
                val liked = if (trackId in mine) !mine.remove(trackId) else mine.add(trackId)
                json(JSONObject().put("liked", liked))
            }
            !get && p == listOf("plays") -> {
                val trackId = body.getInt("trackId")
                if (trackId !in tracks) return error(404, "No such track")
                plays += user.email to trackId
                json(JSONObject().put("ok", true))
            }
            else -> error(404, "Not found")
        }
    }

    private fun login(body: JSONObject): Reply {
        val email = body.optString("email").trim()
        val password = body.optString("password")
        if (email.isEmpty() || password.isEmpty()) return error(400, "Email and password are required")
        val user = users.firstOrNull { it.email.equals(email, ignoreCase = true) && it.password == password }
            ?: return error(401, "Wrong email or password")
        if (!user.verified) return error(403, "Verify your email before signing in")
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        val me = JSONObject().put("id", user.id).put("email", user.email).put("displayName", user.displayName)
        return json(JSONObject().put("user", me), cookie = token)
    }

    private fun register(body: JSONObject): Reply {
        val email = body.optString("email").trim()
        val name = body.optString("displayName").trim()
        val password = body.optString("password")
        if (email.isEmpty() || name.isEmpty() || password.isEmpty()) {
            return error(400, "Email, display name and password are required")
        }
        if (users.any { it.email.equals(email, ignoreCase = true) }) return error(409, "That email already has an account")
        addUser(email, name, password, !verifyEmails)
        return json(JSONObject().put("verifyRequired", verifyEmails))
    }

    /** A solid-colour PNG whose hue follows the album id. */
    private fun cover(album: JSONObject): Reply {
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.getHSBColor((album.getInt("id") * 0.29f) % 1f, 0.55f, 0.85f)
        g.fillRect(0, 0, 64, 64)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(img, "png", out)
        return Reply(200, "image/png", out.toByteArray())
    }
}

/** Runs the stub alone: the port is the first argument (8080 when none). */
fun main(args: Array<String>) {
    val stub = MusicApiStub(port = args.firstOrNull()?.toInt() ?: 8080)
    println("Music API stub on ${stub.base}")
}
