/*
 * Turns a WebVTT thumbnail track into scrub-bar previews. setPreview cancels any earlier load,
 * clears the cues and bitmaps, and starts an IO coroutine that parses the track and downloads each
 * distinct image once. Under the same lock, that coroutine publishes the bitmaps and cues
 * together, but only if it was not cancelled in the meantime. getThumbnail finds the cue covering
 * a position and crops its sprite region, and gives null until a load has been published.
 */
package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger

/**
 * The scrub thumbnails of a stream. The stream's preview address is a WebVTT thumbnail track: each
 * cue's text is an image address (relative to the track) with an optional #xywh=x,y,w,h region of
 * a sprite sheet, e.g.
 *
 *     00:00:10.000 --> 00:00:20.000
 *     sprite.jpg#xywh=160,0,160,90
 *
 * setPreview loads the track and its images in the background; until then getThumbnail gives null.
 */
class ThumbnailProvider(context: Context) {

    private class Cue(val start: Long, val end: Long, val image: String, val region: IntArray?)

    private var cues: List<Cue> = emptyList()
    private var images: Map<String, Bitmap> = emptyMap()
    private var job: Job? = null

    fun setPreview(url: String) = synchronized(this) {
        // Cancelling and clearing first means a new preview never shows the previous stream's
        // thumbnails.
        job?.cancel()
        cues = emptyList()
        images = emptyMap()
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                val loaded = parseTrack(url)
                val bitmaps = HashMap<String, Bitmap>()
                for (image in loaded.map { it.image }.distinct()) {
                    // Checked before each download, so a superseded load stops between images.
                    ensureActive()
                    // Images that fail to decode are left out, so their cues later give null.
                    URL(image).openStream().use { input ->
                        BitmapFactory.decodeStream(input)?.let { bitmaps[image] = it }
                    }
                }
                synchronized(this@ThumbnailProvider) {
                    // A setPreview call that cancelled this job while it waited for the lock makes
                    // this false, so stale results never overwrite the new state.
                    if (isActive) {
                        images = bitmaps
                        cues = loaded
                    }
                }
            } catch (e: IOException) {
                // A failed load leaves the cleared state, so getThumbnail keeps giving null.
                Logger.log("thumbnails not loaded: %s", e.message)
            }
        }
    }

    /**
     * The thumbnail for a position in ms, null when none is loaded for it.
     */
    fun getThumbnail(position: Long): Bitmap? {
        // Start is inclusive and end exclusive, so at 20000 ms a 10000–20000 cue no longer
        // matches.
        val cue = cues.firstOrNull { position >= it.start && position < it.end } ?: return null
        val image = images[cue.image] ?: return null
        val region = cue.region ?: return image
        // The region is clamped to the sheet, e.g. on a 320-px-wide image, xywh=160,0,200,90 gives
        // x=160 and w=min(200,160)=160.
        val x = region[0].coerceIn(0, image.width - 1)
        val y = region[1].coerceIn(0, image.height - 1)
        val w = region[2].coerceAtMost(image.width - x)
        val h = region[3].coerceAtMost(image.height - y)
        if (w <= 0 || h <= 0) return null
        return Bitmap.createBitmap(image, x, y, w, h)
    }

    private fun parseTrack(url: String): List<Cue> {
        val result = mutableListOf<Cue>()
        val lines = URL(url).openStream().bufferedReader(Charsets.UTF_8).use { it.readLines() }
        var i = 0
        while (i < lines.size) {
            val line = lines[i].trim()
            val arrow = line.indexOf("-->")
            if (arrow > 0 && i + 1 < lines.size) {
                val start = parseTime(line.substring(0, arrow).trim())
                // Text after the first space, such as cue settings, is dropped.
                val end = parseTime(line.substring(arrow + 3).trim().substringBefore(' '))
                val target = lines[i + 1].trim()
                if (start >= 0 && end >= 0 && target.isNotEmpty()) {
                    // Relative targets resolve against the track's own address.
                    val image = URL(URL(url), target.substringBefore('#')).toString()
                    // A region is kept only when exactly four integers follow #xywh=, otherwise
                    // the whole image is used.
                    val region = target.substringAfter("#xywh=", "")
                        .split(',').mapNotNull { it.trim().toIntOrNull() }
                        .takeIf { it.size == 4 }?.toIntArray()
                    result.add(Cue(start, end, image, region))
                }
                i += 2
            } else {
                i++
            }
        }
        return result
    }

    /**
     * "hh:mm:ss.mmm" or "mm:ss.mmm" in ms, -1 when unreadable.
     */
    private fun parseTime(text: String): Long {
        val parts = text.split(':')
        return try {
            // E.g. 01:02:03.500 gives 3600000 + 120000 + 3500 = 3723500 ms.
            val seconds = parts.last().toDouble()
            val minutes = if (parts.size >= 2) parts[parts.size - 2].toLong() else 0L
            val hours = if (parts.size >= 3) parts[parts.size - 3].toLong() else 0L
            (hours * 3600_000L) + (minutes * 60_000L) + (seconds * 1000).toLong()
        } catch (e: NumberFormatException) {
            -1
        }
    }
}
