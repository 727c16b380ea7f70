/*
 * Holds one artist's catalog entry and turns it into display-ready link rows. The from() function
 * reads a JSON object with optString, turns empty optional strings into null and works out
 * generatedInStudio from the category. allLinks() then walks the optional fields in a fixed order
 * to build rows. The support row and its label come from effectiveDonationUrl and
 * effectiveDonationLabel, which both depend on isOsRelease. Instances are immutable, so each call
 * rebuilds its result from the same fields.
 */
package com.minedex.music.api

import org.json.JSONObject

/**
 * Artist fields read from catalog meta JSON.
 */
data class ArtistMeta(
    val key: String,              // radio station key
    val slug: String,             // website slug (may differ from key)
    val name: String,
    val cat: String,              // category; values starting with "OS" mark OS releases
    val est: String,
    val genre: String,
    val tint: String,             // colour, e.g. "#4A5BFF"
    val img: String,              // URL
    val alt: String,
    val blurbEn: String,
    val blurbSv: String,
    val youtube: String? = null,
    val vote: String? = null,           // used as DistroKid link when [distrokid] is null
    val distrokid: String? = null,      // DistroKid link (★ when present)
    val distrokidLabel: String? = null,
    val social: String? = null,
    val socialUrl: String? = null,
    val instagram: String? = null,
    val tiktok: String? = null,
    val website: String? = null,
    val spotify: String? = null,
    val appleMusic: String? = null,
    val soundcloud: String? = null,
    val bandcamp: String? = null,
    val x: String? = null,
    val supportUrl: String? = null,
    val supportLabel: String? = null,
    val supportCta: String? = null,
    val studioNote: String? = null,
    /** When false, the artist counts as an OS release and gets no Ko-fi fallback. */
    val generatedInStudio: Boolean = true,
) {
    /** All link rows for the artist, in display order. */
    fun allLinks(): List<ArtistLink> {
        // Rows are appended in a fixed sequence, so list order is display order; later rows check
        // URLs already in the list to avoid showing one twice.
        val out = mutableListOf<ArtistLink>()

        (distrokid ?: vote)?.takeIf { it.isNotBlank() }?.let { url ->
            val lbl = distrokidLabel?.takeIf { it.isNotBlank() } ?: "★ DistroKid"
            // distrokid wins over vote only when it is non-null: a whitespace-only distrokid hides
            // vote entirely, because ?: skips only null and takeIf then rejects the blank value.
            out += ArtistLink("distrokid", lbl, url)
        }
        // Each of these rows appears only for a non-blank field; from() already maps empty strings
        // to null, but whitespace-only values reach here and are dropped.
        website?.takeIf { it.isNotBlank() }?.let { out += ArtistLink("website", "Website", it) }
        spotify?.takeIf { it.isNotBlank() }?.let { out += ArtistLink("spotify", "Spotify", it) }
        appleMusic?.takeIf { it.isNotBlank() }?.let { out += ArtistLink("apple_music", "Apple Music", it) }
        bandcamp?.takeIf { it.isNotBlank() }?.let { out += ArtistLink("bandcamp", "Bandcamp", it) }
        soundcloud?.takeIf { it.isNotBlank() }?.let { out += ArtistLink("soundcloud", "SoundCloud", it) }
        youtube?.takeIf { it.isNotBlank() }?.let { out += ArtistLink("youtube", "YouTube", it) }

        // An explicit instagram URL takes precedence, and social only adds a label suffix, e.g.
        // social "@band" gives "Instagram (@band)".
        if (!instagram.isNullOrBlank()) {
            val label = social?.takeIf { it.isNotBlank() }?.let { "Instagram ($it)" } ?: "Instagram"
            out += ArtistLink("instagram", label, instagram)
        } else if (!social.isNullOrBlank() && social.startsWith("@")) {
            // With no instagram URL, a handle like "@band" has its "@" removed and "band" put into
            // the profile URL; a handle without "@" adds no row here.
            out += ArtistLink("instagram", "Instagram ($social)", "https://www.instagram.com/${social.removePrefix("@")}/")
        }

        tiktok?.takeIf { it.isNotBlank() }?.let { out += ArtistLink("tiktok", "TikTok", it) }
        x?.takeIf { it.isNotBlank() }?.let { out += ArtistLink("x", "X", it) }

        // socialUrl is added only if no earlier row has the same URL, so a socialUrl equal to
        // website is shown once; its label falls back to "Social".
        socialUrl?.takeIf { it.isNotBlank() }?.let { u ->
            if (out.isEmpty() || out.none { it.url == socialUrl }) {
                out += ArtistLink("social", social?.takeIf { it.isNotBlank() } ?: "Social", u)
            }
        }

        // The support row is skipped if its URL already appears; on an OS release without
        // supportUrl the URL is null and no row is added.
        effectiveDonationUrl?.takeIf { it.isNotBlank() }?.let { u ->
            if (out.isEmpty() || out.none { it.url == u }) {
                // This is the only row built with the fourth argument set to true.
                out += ArtistLink("support", effectiveDonationLabel, u, true)
            }
        }

        // slug falls back to key when blank; if both are blank there is no Share row, otherwise it
        // is always the last row.
        slug.ifBlank { key }.takeIf { it.isNotBlank() }?.let { s ->
            out += ArtistLink("share", "Share", "https://artist-site.example/music/artist/$s")
        }

        return out
    }

    /**
     * Returns the same value as effectiveDonationUrl.
     */
    val donationUrl: String?
        get() = effectiveDonationUrl

    /** Resolved support destination: explicit [supportUrl], else Ko-fi unless this is an OS release. */
    val effectiveDonationUrl: String?
        get() = when {
            // An explicit supportUrl is used even for OS releases.
            !supportUrl.isNullOrBlank() -> supportUrl
            !isOsRelease -> "https://ko-fi.com/example-creator"
            else -> null
        }

    /** Button label for [effectiveDonationUrl]; empty on OS releases without [supportUrl]. */
    val effectiveDonationLabel: String
        get() = when {
            // The branches mirror effectiveDonationUrl, so the label always matches the chosen
            // URL; a blank supportLabel becomes "Direct Support".
            !supportUrl.isNullOrBlank() -> supportLabel?.takeIf { it.isNotBlank() } ?: "Direct Support"
            !isOsRelease -> "☕ Ko-fi"
            else -> ""
        }

    /** OS releases get no donate fallback; entries not generated in studio count as OS too. */
    val isOsRelease: Boolean
        get() = !generatedInStudio || cat.trim().uppercase().startsWith("OS")

    companion object {
        /**
         * Parse one entry from the catalog meta response. Returns null if [json]
         * itself is null.
         */
        fun from(json: JSONObject?): ArtistMeta? {
            // Only a null object is rejected; an empty object still parses, with every required
            // string "" because optString returns "" for missing keys.
            json ?: return null
            val cat = json.optString("cat")
            // Same test as isOsRelease: cat " os-live" trims and uppercases to "OS-LIVE", so isOs
            // is true.
            val isOs = cat.trim().uppercase().startsWith("OS")
            // Defaults to true unless the category marks an OS release.
            val generatedInStudio = if (json.has("generatedInStudio")) {
                // An explicit key wins: {"cat":"Pop","generatedInStudio":false} yields false,
                // making the entry an OS release; a value org.json cannot read as a boolean falls
                // back to !isOs.
                json.optBoolean("generatedInStudio", !isOs)
            } else {
                // Without the key, the category alone decides.
                !isOs
            }
            // Optional fields pass through takeIf so absent keys become null rather than ""; tint
            // alone gets a default colour when missing.
            return ArtistMeta(
                key             = json.optString("key"),
                slug            = json.optString("slug"),
                name            = json.optString("name"),
                cat             = cat,
                est             = json.optString("est"),
                genre           = json.optString("genre"),
                tint            = json.optString("tint", "#4A5BFF"),
                img             = json.optString("img"),
                alt             = json.optString("alt"),
                blurbEn         = json.optString("blurbEn"),
                blurbSv         = json.optString("blurbSv"),
                youtube         = json.optString("youtube").takeIf { it.isNotEmpty() },
                vote            = json.optString("vote").takeIf { it.isNotEmpty() },
                distrokid       = json.optString("distrokid").takeIf { it.isNotEmpty() },
                distrokidLabel  = json.optString("distrokidLabel").takeIf { it.isNotEmpty() },
                social          = json.optString("social").takeIf { it.isNotEmpty() },
                socialUrl       = json.optString("socialUrl").takeIf { it.isNotEmpty() },
                instagram       = json.optString("instagram").takeIf { it.isNotEmpty() },
                tiktok          = json.optString("tiktok").takeIf { it.isNotEmpty() },
                website         = json.optString("website").takeIf { it.isNotEmpty() },
                spotify         = json.optString("spotify").takeIf { it.isNotEmpty() },
                appleMusic      = json.optString("appleMusic").takeIf { it.isNotEmpty() },
                soundcloud      = json.optString("soundcloud").takeIf { it.isNotEmpty() },
                bandcamp        = json.optString("bandcamp").takeIf { it.isNotEmpty() },
                x               = json.optString("x").takeIf { it.isNotEmpty() },
                supportUrl      = json.optString("supportUrl").takeIf { it.isNotEmpty() },
                supportLabel    = json.optString("supportLabel").takeIf { it.isNotEmpty() },
                supportCta      = json.optString("supportCta").takeIf { it.isNotEmpty() },
                studioNote      = json.optString("studioNote").takeIf { it.isNotEmpty() },
                generatedInStudio = generatedInStudio,
            )
        }
    }
}
