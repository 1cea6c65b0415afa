package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import logging.Logger

/**
 * Scrub thumbnails of a stream. The stream's preview is the address of a WebVTT thumbnail track:
 * each cue gives a time range and an image address, optionally with a "#xywh=x,y,w,h" region of a
 * sprite sheet ("00:00:10.000 --> 00:00:20.000" then "sprite.jpg#xywh=160,0,160,90"). Image
 * addresses are resolved against the track's address. The track and the sheets load in the
 * background; getThumbnail answers from what has loaded so far and null otherwise.
 */
class ThumbnailProvider(context: Context) {

    private data class Cue(val start: Long, val end: Long, val image: String, val x: Int, val y: Int, val w: Int, val h: Int)

    private val appContext = context.applicationContext
    private val executor = Executors.newSingleThreadExecutor()

    @Volatile
    private var preview: String? = null
    @Volatile
    private var cues: List<Cue> = emptyList()
    private val sheets = ConcurrentHashMap<String, Bitmap>()
    private val requested = ConcurrentHashMap<String, Boolean>()

    /**
     * Sets the thumbnail track. The same address again keeps what was loaded; another one drops it
     * and loads the new track.
     */
    fun setPreview(preview: String) {
        if (preview == this.preview) return
        this.preview = preview
        cues = emptyList()
        sheets.clear()
        requested.clear()
        executor.execute {
            val text = download(preview)?.toString(Charsets.UTF_8) ?: return@execute
            val parsed = parse(preview, text)
            if (this.preview != preview) return@execute
            cues = parsed
            Logger.log("thumbnails: %s cues from %s", parsed.size, preview)
            // The first sheet is fetched at once so the first scrub has a picture.
            parsed.firstOrNull()?.let { requestSheet(it.image) }
        }
    }

    /**
     * The thumbnail for a position in milliseconds, or null when there is no track, no cue for the
     * position, or its image has not loaded yet (it is then requested).
     */
    fun getThumbnail(positionMs: Long): Bitmap? {
        val list = cues
        if (list.isEmpty()) return null
        val cue = list.firstOrNull { positionMs >= it.start && positionMs < it.end }
            ?: list.lastOrNull { positionMs >= it.start }
            ?: list.first()
        val sheet = sheets[cue.image]
        if (sheet == null) {
            requestSheet(cue.image)
            return null
        }
        if (cue.w <= 0 || cue.h <= 0) return sheet
        val x = cue.x.coerceIn(0, sheet.width - 1)
        val y = cue.y.coerceIn(0, sheet.height - 1)
        val w = cue.w.coerceAtMost(sheet.width - x)
        val h = cue.h.coerceAtMost(sheet.height - y)
        return Bitmap.createBitmap(sheet, x, y, w, h)
    }

    private fun requestSheet(image: String) {
        if (requested.putIfAbsent(image, true) != null) return
        val forPreview = preview
        executor.execute {
            val bytes = download(image) ?: return@execute
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@execute
            if (preview == forPreview) {
                sheets[image] = bitmap
            }
        }
    }

    private fun parse(base: String, text: String): List<Cue> {
        val lines = text.lines().map { it.trim() }
        if (lines.firstOrNull()?.startsWith("WEBVTT") != true) {
            Logger.log("thumbnails: %s is no WebVTT track", base)
            return emptyList()
        }
        val result = mutableListOf<Cue>()
        var i = 0
        while (i < lines.size) {
            val line = lines[i]
            if (line.contains("-->")) {
                val times = line.split("-->")
                val start = parseTime(times[0].trim())
                val end = parseTime(times[1].trim().split(" ")[0])
                val target = lines.getOrNull(i + 1).orEmpty()
                if (start != null && end != null && target.isNotEmpty()) {
                    result.add(toCue(base, start, end, target))
                }
                i += 2
            } else {
                i++
            }
        }
        return result
    }

    private fun toCue(base: String, start: Long, end: Long, target: String): Cue {
        val hash = target.indexOf("#xywh=")
        val address = if (hash >= 0) target.substring(0, hash) else target
        val image = try {
            URL(URL(base), address).toString()
        } catch (e: Exception) {
            address
        }
        if (hash < 0) return Cue(start, end, image, 0, 0, 0, 0)
        val region = target.substring(hash + 6).split(",").map { it.trim().toIntOrNull() ?: 0 }
        return Cue(start, end, image, region.getOrElse(0) { 0 }, region.getOrElse(1) { 0 },
            region.getOrElse(2) { 0 }, region.getOrElse(3) { 0 })
    }

    /**
     * "hh:mm:ss.mmm" or "mm:ss.mmm" in milliseconds; null when it does not parse.
     */
    private fun parseTime(value: String): Long? {
        val parts = value.split(":")
        if (parts.size < 2 || parts.size > 3) return null
        return try {
            val seconds = parts.last().replace(',', '.').toDouble()
            val minutes = parts[parts.size - 2].toLong()
            val hours = if (parts.size == 3) parts[0].toLong() else 0L
            (hours * 3600 + minutes * 60) * 1000 + (seconds * 1000).toLong()
        } catch (e: NumberFormatException) {
            null
        }
    }

    private fun download(address: String): ByteArray? {
        return try {
            val connection = URL(address).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 15000
            connection.setRequestProperty("User-Agent", appContext.packageName)
            try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) null
                else connection.inputStream.use { it.readBytes() }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Logger.error(e, "thumbnails: $address")
            null
        }
    }
}
