package app.network

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager

object DisplayUtils {

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int {
        return Math.round(dp * context.resources.displayMetrics.density)
    }

    @JvmStatic
    fun pxToDp(context: Context, px: Int): Int {
        return Math.round(px / context.resources.displayMetrics.density)
    }

    /**
     * The non-empty segments of a path, e.g. "/plans/12/" gives ["plans", "12"].
     */
    @JvmStatic
    fun splitPath(path: String): ArrayList<String> {
        val shards = ArrayList<String>()
        for (shard in path.split("/")) {
            if (shard.isNotEmpty()) shards.add(shard)
        }
        return shards
    }

    /**
     * 0 when the text is no number.
     */
    @JvmStatic
    fun parseInt(text: String?): Int {
        return text?.toIntOrNull() ?: 0
    }

    /**
     * 0 when the text is no number.
     */
    @JvmStatic
    fun parseLong(text: String?): Long {
        return text?.toLongOrNull() ?: 0L
    }

    /**
     * Seconds since midnight of a "HH:mm:ss" time, e.g. "06:30:00" gives 23400; null when the text
     * is not of that form.
     */
    @JvmStatic
    fun parseTime(time: String?): Int? {
        val parts = time?.split(":") ?: return null
        if (parts.size != 3) return null
        val hours = parts[0].toIntOrNull() ?: return null
        val minutes = parts[1].toIntOrNull() ?: return null
        val seconds = parts[2].toIntOrNull() ?: return null
        return hours * 3600 + minutes * 60 + seconds
    }

    /**
     * The colour at fraction (0..1) of the way from one ARGB colour to the other, channel by channel.
     */
    @JvmStatic
    fun interpolateColor(from: Int, to: Int, fraction: Float): Int {
        val a = Color.alpha(from) + ((Color.alpha(to) - Color.alpha(from)) * fraction).toInt()
        val r = Color.red(from) + ((Color.red(to) - Color.red(from)) * fraction).toInt()
        val g = Color.green(from) + ((Color.green(to) - Color.green(from)) * fraction).toInt()
        val b = Color.blue(from) + ((Color.blue(to) - Color.blue(from)) * fraction).toInt()
        return Color.argb(a, r, g, b)
    }

    /**
     * True when the perceived brightness of the colour is above one half.
     */
    @JvmStatic
    fun isLightColor(color: Int): Boolean {
        val brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return brightness > 0.5
    }

    @JvmStatic
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = cm?.activeNetworkInfo
        return info != null && info.isConnected
    }
}
