/*
 * Downloads an SRT-style subtitle file and answers which cue text belongs to a playback time. load
 * parses on an IO coroutine and stores the list in a shared field only when parsing finishes, so
 * getText returns an empty string until then. parseSubtitles reads line by line, recognises timing
 * lines by a pattern and takes the next two lines as cue text; parseTimestamp turns each stamp
 * into milliseconds.
 */
package app.media

import android.content.Context
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.URL
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger

class SubtitleReader(context: Context) {
	private var subtitles: List<SubtitleEntry>? = null

	private fun parseTimestamp(currentLine: String): Long {

		return try {
			// For "01:02:03,450": 3600000 + 120000 + 3000 + 450 = 3723450 ms; non-numeric fields
			// yield -1.
			val hours = currentLine.substring(0, 2).toInt() * 3600000L
			val minutes = currentLine.substring(3, 5).toInt() * 60000L
			val seconds = currentLine.substring(6, 8).toInt() * 1000L
			val miliseconds = currentLine.substring(9, currentLine.length).toInt()
			hours + minutes + seconds + miliseconds.toLong()
		} catch (e: NumberFormatException) {
			e.printStackTrace()
			-1
		}
	}

	private fun parseSubtitles(url: String): List<SubtitleEntry> {
		val models = mutableListOf<SubtitleEntry>()
		var counter: Int
		var stringTimestamp: String
		var startTime: Long
		var endTime: Long
		var lineOne: String?
		var lineTwo: String?

		val br = try {
			val endpoint = URL(url)
			endpoint.openConnection()
			val input = endpoint.openStream()
			BufferedInputStream(input)
		} catch (e: IOException) {
			Logger.log("IOException " + e.message)
			e.printStackTrace()
			return models
		}

		val reader: BufferedReader = try {
			BufferedReader(InputStreamReader(br, "UTF-8"))
		} catch (e: UnsupportedEncodingException) {
			Logger.log("UnsupportedEncodingException")
			e.printStackTrace()
			return models
		}
		try {
			var currentLine: String? = reader.readLine()
			while (currentLine != null) {
				val pattern = "\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d --> \\d\\d:\\d\\d:\\d\\d,\\d\\d\\d"
				if (Pattern.matches(pattern, currentLine)) {
					// Sequence numbers come from the list size, so they are one-based and ignore
					// the file's own numbering.
					counter = models.size + 1
					stringTimestamp = currentLine.substring(0, 12)
					startTime = parseTimestamp(stringTimestamp)
					// Characters 12 to 16 hold " --> ", so the end stamp starts at 17.
					stringTimestamp = currentLine.substring(17, 29)
					endTime = parseTimestamp(stringTimestamp)
					lineOne = reader.readLine()
					// Read unconditionally, so a single-line cue takes its following blank
					// separator line as lineTwo.
					lineTwo = reader.readLine()
					models.add(SubtitleEntry(counter, startTime, endTime, lineOne, lineTwo))
				}
				currentLine = reader.readLine();
			}
		} catch (e: IOException) {
			Logger.log("IOException " + e.message)
			e.printStackTrace()
		} finally {
			br.close()
		}
		return models
	}

	fun getText(currentTimestamp: Long): String {
		return subtitles?.let {
			val item: SubtitleEntry =
				it.firstOrNull { it.start <= currentTimestamp && it.end >= currentTimestamp } ?: return@let ""
			val line = if (item.lineTwo.isNullOrEmpty()) {
				item.lineOne ?: ""
			} else {
				"${item.lineOne}\n${item.lineTwo}"
			}
			return@let line
		} ?: ""
	}

	fun load(url: String) {
		// Each call starts a new coroutine; the field is replaced when its parse completes.
		CoroutineScope(Dispatchers.IO).launch { subtitles = parseSubtitles(url) }
	}
}
