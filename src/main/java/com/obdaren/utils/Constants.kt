/*
 * Holds app-wide constants: ad links, preference keys with their value strings, remote addresses,
 * recognised domains, and the tiles for the home grid. The value groups (theme, language, quality,
 * storage, concurrency) match their PREF keys only by name; nothing here links a key to its
 * allowed values. The grid lists are built from HomeSite objects, and HOME_GRID_SITES joins the
 * mainstream and adult lists in that order.
 */
package com.obdaren.utils

import com.obdaren.R
import com.obdaren.ui.home.HomeSite

/**
 * As an object, its non-const vals are built once on first access, in declaration order, so any
 * list used by a later val must be declared above it.
 */
object Constants {
    // Adsterra
    const val ADSTERRA_ADULT_SMARTLINK = "https://auctionr.org/4/ADULT_SMARTLINK_ID"
    /**
     * Also used as the url of the sponsored tile in MAINSTREAM_GRID_SITES, so changing it changes
     * where that tile leads.
     */
    const val ADSTERRA_MAINSTREAM_SMARTLINK = "https://asiafilm.org/4/MAINSTREAM_SMARTLINK_ID"

    // Themes
    const val THEME_SYSTEM = "system"
    const val THEME_LIGHT = "light"
    const val THEME_DARK = "dark"
    /**
     * Theme values are distinct lowercase strings, and comparing with == is case-sensitive, so a
     * stored "Dark" would match none of them.
     */
    const val THEME_TRUE_BLACK = "true-black"

    // Languages
    const val LANG_ENGLISH = "en"
    const val LANG_BENGALI = "bn"

    // Qualities
    const val QUALITY_144P = "144p"
    const val QUALITY_240P = "240p"
    const val QUALITY_360P = "360p"
    const val QUALITY_480P = "480p"
    const val QUALITY_720P = "720p"
    const val QUALITY_1080P = "1080p"
    const val QUALITY_MP3 = "mp3"
    const val QUALITY_M4A = "m4a"
    /**
     * This sentinel and the two audio values sit beside real resolutions, so code that reads a
     * quality as a number must handle them separately. For example, "720p" without its "p" gives
     * 720, but "mp3" and "ask" give no number.
     */
    const val QUALITY_ASK_EVERY_TIME = "ask"

    // Storage
    const val STORAGE_INTERNAL = "internal"
    const val STORAGE_SD_CARD = "sd_card"

    // Shared Preferences Keys
    const val PREF_THEME = "theme"
    const val PREF_LANGUAGE = "language"
    const val PREF_AUTO_RESUME = "auto_resume_downloads"
    const val PREF_COMPLETION_ALERT = "completion_alert"
    const val PREF_WAKELOCK_KEEP_ALIVE = "wakelock_keep_alive"
    const val PREF_DEFAULT_QUALITY = "default_download_quality"
    const val PREF_STORAGE_SLOT = "storage_slot"
    const val PREF_APP_LOCK_ENABLED = "app_lock_enabled"
    const val PREF_APP_LOCK_PIN = "app_lock_pin"
    const val PREF_BIOMETRIC_ENABLED = "biometric_enabled"
    const val PREF_WARP_UNBLOCK_ENABLED = "warp_unblock_enabled"
    const val PREF_CONCURRENT_DOWNLOADS = "concurrent_downloads"

    /**
     * Unlike the string values above, concurrency values are Ints, so they are compared and stored
     * as numbers rather than text.
     */
    const val CONCURRENT_SINGLE = 1
    const val CONCURRENT_DOUBLE = 2

    // Default Home URL
    const val DEFAULT_HOME_URL = "https://www.google.com"

    // Update Checker (primary and fallback)
    const val UPDATE_CHECK_URL = "https://updates.example/version.txt"
    /**
     * Only a second address is declared here; nothing in this object chooses between it and
     * UPDATE_CHECK_URL.
     */
    const val UPDATE_CHECK_FALLBACK_URL = "https://raw.githubusercontent.com/example-team/release/main/version.txt"

    // APK Download Base URL
    const val APK_DOWNLOAD_BASE_URL = "https://github.com/example-team/release/releases/latest/download/app-release.apk"

    // WARP Relay URL
    const val WARP_RELAY_BASE_URL = "https://updates.example/relay?url="

    // Mainstream domains
    val MAINSTREAM_DOMAINS = listOf(
        "youtube.com",
        "youtu.be",
        "facebook.com",
        "fb.watch",
        "tiktok.com"
    )

    // Adult content domains
    val ADULT_DOMAINS = listOf(
        "xvideos.com",
        "xnxx.com",
        "pornhub.com",
        "spankbang.com",
        "eporner.com",
        "beeg.com",
        "redtube.com",
        "youporn.com",
        "tube8.com",
        "xhamster.com",
        "daftsex.com",
        "rule34video.com",
        "txxx.com",
        "hclips.com",
        "javhd.com",
        "hqporner.com",
        "tnaflix.com",
        "porntrex.com"
    )

    /**
     * Four tiles, but only three real sites: the last is flagged isSponsored and opens the
     * mainstream ad link, so code that treats every tile as a site must check that flag.
     * MAINSTREAM_DOMAINS has five hosts, including two short-link hosts with no tile here.
     */
    val MAINSTREAM_GRID_SITES = listOf(
        HomeSite(
            name = "YouTube",
            url = "https://www.youtube.com",
            iconRes = R.drawable.ic_youtube
        ),
        HomeSite(
            name = "Facebook",
            url = "https://www.facebook.com",
            iconRes = R.drawable.ic_facebook
        ),
        HomeSite(
            name = "TikTok",
            url = "https://www.tiktok.com",
            iconRes = R.drawable.ic_tiktok
        ),
        HomeSite(
            name = "Ad",
            url = ADSTERRA_MAINSTREAM_SMARTLINK,
            iconRes = R.drawable.ic_sponsored,
            isSponsored = true
        )
    )

    /**
     * Every entry sets isAdultSite and none is sponsored, so this list has no ad tile. Its 18
     * hosts are the same 18 as in ADULT_DOMAINS but in a different order, so adding or removing a
     * site means editing both lists.
     */
    val ADULT_GRID_SITES = listOf(
        HomeSite(
            name = "XVideos",
            url = "https://www.xvideos.com",
            iconRes = R.drawable.ic_xvideos,
            isAdultSite = true
        ),
        HomeSite(
            name = "XNXX",
            url = "https://www.xnxx.com",
            iconRes = R.drawable.ic_xnxx,
            isAdultSite = true
        ),
        HomeSite(
            name = "Pornhub",
            url = "https://www.pornhub.com",
            iconRes = R.drawable.ic_pornhub,
            isAdultSite = true
        ),
        HomeSite(
            name = "SpankBang",
            url = "https://www.spankbang.com",
            iconRes = R.drawable.ic_spankbang,
            isAdultSite = true
        ),
        HomeSite(
            name = "YouPorn",
            url = "https://www.youporn.com",
            iconRes = R.drawable.ic_youporn,
            isAdultSite = true
        ),
        HomeSite(
            name = "XHamster",
            url = "https://www.xhamster.com",
            iconRes = R.drawable.ic_xhamster,
            isAdultSite = true
        ),
        HomeSite(
            name = "Eporner",
            url = "https://www.eporner.com",
            iconRes = R.drawable.ic_eporner,
            isAdultSite = true
        ),
        HomeSite(
            name = "Beeg",
            url = "https://www.beeg.com",
            iconRes = R.drawable.ic_beeg,
            isAdultSite = true
        ),
        HomeSite(
            name = "RedTube",
            url = "https://www.redtube.com",
            iconRes = R.drawable.ic_redtube,
            isAdultSite = true
        ),
        HomeSite(
            name = "Tube8",
            url = "https://www.tube8.com",
            iconRes = R.drawable.ic_tube8,
            isAdultSite = true
        ),
        HomeSite(
            name = "DaftSex",
            url = "https://www.daftsex.com",
            iconRes = R.drawable.ic_daftsex,
            isAdultSite = true
        ),
        HomeSite(
            name = "Rule34Video",
            url = "https://www.rule34video.com",
            iconRes = R.drawable.ic_rule34video,
            isAdultSite = true
        ),
        HomeSite(
            name = "Txxx",
            url = "https://www.txxx.com",
            iconRes = R.drawable.ic_txxx,
            isAdultSite = true
        ),
        HomeSite(
            name = "HClips",
            url = "https://www.hclips.com",
            iconRes = R.drawable.ic_hclips,
            isAdultSite = true
        ),
        HomeSite(
            name = "JavHD",
            url = "https://www.javhd.com",
            iconRes = R.drawable.ic_javhd,
            isAdultSite = true
        ),
        HomeSite(
            name = "HQPorner",
            url = "https://www.hqporner.com",
            iconRes = R.drawable.ic_hqporner,
            isAdultSite = true
        ),
        HomeSite(
            name = "TNAFlix",
            url = "https://www.tnaflix.com",
            iconRes = R.drawable.ic_tnaflix,
            isAdultSite = true
        ),
        HomeSite(
            name = "PornTrex",
            url = "https://www.porntrex.com",
            iconRes = R.drawable.ic_porntrex,
            isAdultSite = true
        )
    )

    /**
     * List plus list makes a new list of 22 tiles: indices 0 to 3 are mainstream, with the
     * sponsored tile at 3, and indices 4 to 21 are adult. It is built once from the lists above,
     * so later changes to them would not be reflected here.
     */
    val HOME_GRID_SITES = MAINSTREAM_GRID_SITES + ADULT_GRID_SITES
}
