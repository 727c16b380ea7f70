/*
 * Unit tests of the JSON parsers for artist metadata, artists and the profile response, and of
 * duration formatting. They run on the plain JVM without the app and build their inputs as JSON
 * strings. They check how missing, blank, repeated or badly typed fields turn into defaults.
 */
package com.minedex.music

import com.minedex.music.api.Artist
import com.minedex.music.api.ArtistMeta
import com.minedex.music.api.MeResponse
import com.minedex.music.ui.fmtDuration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The public parsers that no screen calls yet; org.json comes from the android-all jar. */
class ParsersTest {
    /**
     * Fails the test with a NullPointerException if ArtistMeta.from returns null.
     */
    private fun meta(json: String) = ArtistMeta.from(JSONObject(json))!!

    @Test fun artistLinksKeepTheirOrderPrecedenceAndDropRepeats() {
        // supportUrl and socialUrl repeat the website and instagram urls, so they add no rows, and
        // distrokid's own url wins over vote. The share row's url is built from key, since slug is
        // empty.
        val m = meta("""{"key":"k","slug":"","cat":"Band","vote":"https://v","distrokid":"https://dk",
            "spotify":"https://sp","website":"https://web","instagram":"https://ig","social":"@band",
            "socialUrl":"https://ig","supportUrl":"https://web","x":" "}""")
        assertEquals(
            listOf("distrokid" to "★ DistroKid", "website" to "Website", "spotify" to "Spotify",
                "instagram" to "Instagram (@band)", "share" to "Share"),
            m.allLinks().map { it.id to it.label },
        )
        assertEquals("https://dk", m.allLinks()[0].url)
        assertEquals("https://artist-site.example/music/artist/k", m.allLinks().last().url)
        // Without instagram, an @ social makes the Instagram row; Ko-fi is the support fallback.
        val s = meta("""{"slug":"s","vote":"https://v","social":"@who"}""").allLinks()
        assertEquals(listOf("distrokid", "instagram", "support", "share"), s.map { it.id })
        // The @ is dropped from the handle in the profile url.
        assertEquals("https://www.instagram.com/who/", s[1].url)
        assertEquals("☕ Ko-fi" to "https://ko-fi.com/example-creator", s[2].label to s[2].url)
        // The fallback support row is marked primary.
        assertTrue(s[2].isPrimary)
    }

    @Test fun osReleasesGetNoDonationFallbackUnlessGivenOne() {
        // OS detection tolerates padding and lowercase in cat. With no supportUrl, such a release
        // gets no donation url and an empty label.
        val os = meta("""{"cat":" os-demo "}""")
        assertTrue(os.isOsRelease)
        assertFalse(os.generatedInStudio)
        assertNull(os.effectiveDonationUrl)
        assertEquals("", os.effectiveDonationLabel)
        assertTrue(meta("""{"cat":"OS","generatedInStudio":true}""").isOsRelease)
        // An explicit generatedInStudio of false also marks a release as OS, even with a cat of
        // Band.
        assertTrue(meta("""{"cat":"Band","generatedInStudio":false}""").isOsRelease)
        val given = meta("""{"cat":"OS","supportUrl":"https://tip"}""")
        assertEquals("https://tip" to "Direct Support", given.effectiveDonationUrl to given.effectiveDonationLabel)
        // Artist.from defaults albumCount to 0 and leaves meta null when the key is absent.
        val artist = Artist.from(JSONObject("""{"id":1,"name":"A","slug":"a","meta":{"cat":"Band"}}"""))
        assertEquals(0, artist.albumCount)
        assertFalse(artist.meta!!.isOsRelease)
        assertNull(Artist.from(JSONObject("""{"id":1,"name":"A","slug":"a"}""")).meta)
    }

    @Test fun meResponseReadsBothKeyStylesAndDefaults() {
        // An empty displayName falls back to display_name, and snake_case keys fill createdAt and
        // emailVerified.
        val me = MeResponse.from(JSONObject("""{"user":{"id":4,"email":"e@x","displayName":"",
            "display_name":"Dee","created_at":"2024-01-02","email_verified":true},
            "stats":{"plays":9,"likedCount":"x","topArtists":[{"name":"N","plays":3},{}]}}"""))
        assertEquals("Dee", me.user.displayName)
        assertEquals("2024-01-02", me.user.createdAt)
        assertTrue(me.user.emailVerified)
        // A likedCount that is not a number reads as 0, and a top artist with no fields becomes an
        // empty name with 0 plays.
        assertEquals(9 to 0, me.stats.plays to me.stats.likedCount)
        assertEquals(listOf("N" to 3, "" to 0), me.stats.topArtists.map { it.name to it.plays })
        // With no display name the email is used, an empty createdAt reads as null, and missing
        // stats give zeros and an empty list.
        val bare = MeResponse.from(JSONObject("""{"user":{"email":"e@x","createdAt":""}}"""))
        assertEquals("e@x", bare.user.displayName)
        assertNull(bare.user.createdAt)
        assertEquals(0, bare.stats.plays)
        assertTrue(bare.stats.topArtists.isEmpty())
    }

    @Test fun durationsRoundToSecondsWithoutHours() {
        // 185.6 seconds rounds to 186, which is 3 minutes 6. 3725 gives 62 minutes 5, with no
        // hours field. Under half a second gives 0:00, and null gives the placeholder.
        assertEquals("3:06", fmtDuration(185.6))
        assertEquals("62:05", fmtDuration(3725.0))
        assertEquals("0:00", fmtDuration(0.2))
        assertEquals("–:––", fmtDuration(null))
    }
}
