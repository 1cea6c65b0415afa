/*
 * Holds one subtitle cue: a sequence number, start and end times in milliseconds, and up to two
 * text lines.
 */
package app.media

data class SubtitleEntry(
    private val node: Int,
    val start: Long,
    val end: Long,
    val lineOne: String?,
    val lineTwo: String?
) {
	override fun toString(): String {
		return "SubtitlesModel(node=$node, start=$start, end=$end, lineOne=$lineOne, lineTwo=$lineTwo)"
	}
}
