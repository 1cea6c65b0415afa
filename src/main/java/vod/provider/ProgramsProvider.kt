/*
 * Fetches per-channel, per-day program schedules from the API, keeps them in a shared in-memory
 * cache, and answers "what is on now, next or before" queries over them. getPrograms is the single
 * fetch path: it turns a day offset into a local-day range in seconds, keys the cache by channel
 * and that range, and goes to the network on the IO dispatcher only when the entry is missing or
 * its ttl is no longer in the future. The launching methods run on the given Lifecycle's coroutine
 * scope and report through callbacks. The plain getters read only the cache, so they return null
 * until a load for that day has stored an entry.
 */
package vod.provider

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import api.ApiClient
import logging.Logger
import app.network.ResponseResult
import app.network.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ua.lormelor.common.models.Program
import ua.lormelor.common.models.Programs
import ua.lormelor.common.models.ProgramsKey
import java.util.Calendar
import java.util.Date

object ProgramsProvider {

    /**
     * Receives the results of loadPrograms; onDateRange fires only for today's offset and only
     * when the response carries both bounds, and it comes before onPrograms.
     */
    interface ProgramsCallback {
        fun onPrograms(channelId: Int, dayOffset: Int, programs: List<Program>)
        fun onDateRange(channelId: Int, dateFrom: Date, dateTo: Date)
        fun onError(channelId: Int, dayOffset: Int)
    }

    /**
     * Entries are never removed. A failed refresh leaves an expired entry in place but returns the
     * error, not the stale data.
     */
    private val cache = mutableMapOf<ProgramsKey, Programs>()

    @JvmStatic
    fun loadPrograms(lifecycle: Lifecycle, channelId: Int, dayOffset: Int, callback: ProgramsCallback) {
        lifecycle.coroutineScope.launch {
            val programs = getPrograms(channelId, dayOffset, false).data
            if (programs != null) {
                val dateFrom = programs.first
                val dateTo = programs.last
                if (dayOffset == 0 && dateFrom != null && dateTo != null) callback.onDateRange(channelId, dateFrom, dateTo)
                callback.onPrograms(channelId, dayOffset, programs.data)
            } else {
                callback.onError(channelId, dayOffset)
            }
        }
    }

    @JvmStatic
    fun getUpcomingProgram(channelId: Int): Program? {
        // Uses today's key only, so an upcoming program on a later day is never found here.
        val times = getDayRange(0)
        val programsKey = ProgramsKey(channelId, times.first, times.second)
        return cache[programsKey]?.let {
            findUpcomingProgram(it.data)
        }
    }

    @JvmStatic
    fun getCurrentProgram(channelId: Int): Program? {
        val times = getDayRange(0)
        val programsKey = ProgramsKey(channelId, times.first, times.second)
        return cache[programsKey]?.let {
            findCurrentProgram(it.data)
        }
    }

    @JvmStatic
    fun getNextProgram(channelId: Int, program: Program?): Program? {
        if (program == null) return null
        // The offset must rebuild exactly the key used when that day was loaded; the neighbour is
        // looked up within that day only, so the last program of a day yields null.
        val dayOffset = Util.daysBetween(Date(), program.start)
        val times = getDayRange(dayOffset)
        val programsKey = ProgramsKey(channelId, times.first, times.second)
        return cache[programsKey]?.let {
            val programs = it.data
            val pos = programs.indexOfFirst { p -> p.id == program.id }
            if (pos >= 0 && pos < programs.size - 1) {
                programs[pos + 1]
            } else {
                null
            }
        }
    }

    @JvmStatic
    fun getPrevProgram(channelId: Int, program: Program?): Program? {
        if (program == null) return null
        val dayOffset = Util.daysBetween(Date(), program.start)
        val times = getDayRange(dayOffset)
        val programsKey = ProgramsKey(channelId, times.first, times.second)
        return cache[programsKey]?.let {
            val programs = it.data
            val pos = programs.indexOfFirst { p -> p.id == program.id }
            if (pos > 0) {
                programs[pos - 1]
            } else {
                null
            }
        }
    }

    @JvmStatic
    fun observeNextArchiveProgram(channelId: Int, program: Program?, lifecycle: Lifecycle, onProgram: (program: Program?) -> Unit) {
        lifecycle.coroutineScope.launch {
            onProgram(getNextArchiveProgram(channelId, program))
        }
    }

    /**
     * Unlike getNextProgram, this crosses midnight by fetching. For example, with 10 programs and
     * the match at index 9, it fetches offset+1 and returns that day's first program. A day
     * holding a single program matches neither branch and yields null.
     */
    suspend fun getNextArchiveProgram(channelId: Int, program: Program?): Program? {
        if (program == null) return null
        val dayOffset = Util.daysBetween(Date(), program.start)
        val programs = getFullPrograms(channelId, dayOffset, false)
        programs.firstOrNull { it.id == program.id }?.let {
            val pos = programs.indexOf(it)
            return when {
                pos in 0..(programs.size - 2) -> programs[pos + 1]
                pos > 0 && pos == (programs.size - 1) -> {
                    val nextDayPrograms = getFullPrograms(channelId, dayOffset + 1, false)
                    nextDayPrograms.firstOrNull()
                }
                else -> null
            }
        }
        return null
    }

    @JvmStatic
    fun observePrevArchiveProgram(channelId: Int, program: Program?, lifecycle: Lifecycle, onProgram: (program: Program?) -> Unit) {
        lifecycle.coroutineScope.launch {
            onProgram(getPrevArchiveProgram(channelId, program))
        }
    }

    /**
     * The mirror of getNextArchiveProgram: a match at index 0 fetches offset-1 and returns its
     * last program, or null if that day is empty or fails.
     */
    suspend fun getPrevArchiveProgram(channelId: Int, program: Program?): Program? {
        if (program == null) return null
        val dayOffset = Util.daysBetween(Date(), program.start)
        val programs = getFullPrograms(channelId, dayOffset, false)
        programs.firstOrNull { it.id == program.id }?.let {
            val pos = programs.indexOf(it)
            return when {
                pos > 0 -> programs[pos - 1]
                pos == 0 -> {
                    val prevDayPrograms = getFullPrograms(channelId, dayOffset - 1, false)
                    prevDayPrograms.lastOrNull()
                }
                else -> null
            }
        }
        return null
    }

    suspend fun getFullPrograms(channelId: Int, dayOffset: Int, forceRefresh: Boolean): List<Program> {
        return getPrograms(channelId, dayOffset, forceRefresh).data?.data ?: emptyList()
    }

    /**
     * forceRefresh does not bypass a valid cache entry. On a cache hit it only adds a 500 ms delay
     * before returning the cached value.
     */
    suspend fun getPrograms(channelId: Int, dayOffset: Int, forceRefresh: Boolean): ResponseResult<Programs?> {
        val times = getDayRange(dayOffset)
        val programsKey = ProgramsKey(channelId, times.first, times.second)
        val cached = cache[programsKey]
        // Load from the network when nothing is cached or the cached entry has expired
        if (cached == null || !cached.ttl.after(Date())) {
            // The request runs off the caller's thread. Only a response with data is cached, and
            // it is returned as is, with any error fields.
            val apiResult = withContext(Dispatchers.IO) {
                Util.makeRequest {
                    ApiClient.getProstoApi().getFullPrograms(channelId, times.first, times.second)!!
                }
            }
            apiResult.data?.let { cache[programsKey] = it }
            return apiResult
        } else {
            if (forceRefresh) delay(500)
            return ResponseResult(cached, null, null)
        }
    }

    @JvmStatic
    fun findProgram(channelId: Int, programId: Long, lifecycle: Lifecycle, onKey: (offset: Int) -> Unit, onProgram: (program: Program?) -> Unit) {
        lifecycle.coroutineScope.launch {
            delay(1000)
            var offset = 0
            var program: Program? = null
            cache.keys.forEach { programsKey ->
                if (program == null) {
                    offset = Util.daysBetweenMillis(Date().time, programsKey.from * 1000)
                    cache[programsKey]?.data?.forEach {
                        if (it.id == programId) program = it
                    }
                }
            }
            if (program != null) {
                // For a past day, onKey runs first and gets a 300 ms head start so the caller can
                // switch to that day before onProgram arrives. For example, a match two days back
                // gives onKey(-2).
                if (offset < 0) {
                    onKey(offset)
                    delay(300)
                }
                onProgram(program)
            } else {
                // Nothing was cached, so this walks backward from today: 0, -1, -2 and so on. It
                // stops on an empty day or a failed request, and in those cases neither callback
                // fires.
                offset = 0
                // Go back day by day until the program is found or no more data is returned
                while (true) {
                    val programs = getPrograms(channelId, offset, true).data?.data
                    if (programs != null) {
                        if (programs.isEmpty()) {
                            return@launch
                        }
                        programs.forEach {
                            if (it.id == programId) program = it
                        }
                        Logger.log("result $program")
                        if (program == null) {
                            offset -= 1
                        } else {
                            if (offset < 0) {
                                onKey(offset)
                                delay(300)
                            }
                            onProgram(program)
                            return@launch
                        }
                    } else {
                        return@launch
                    }
                }
            }
        }
    }

    fun findUpcomingProgram(programs: List<Program>): Program? {
        val now = Date()
        return programs.firstOrNull { it.start.after(now) }
    }

    fun findCurrentProgram(programs: List<Program>): Program? {
        val now = Date()
        // Both comparisons are strict, so a program whose start equals the current instant is not
        // yet current.
        return programs.firstOrNull { it.start.before(now) && it.stop.after(now) }
    }

    // Start and end of the day shifted by dayOffset days, in seconds
    private fun getDayRange(dayOffset: Int): Pair<Long, Long> {
        // The range uses the device's default time zone and keeps the current milliseconds, which
        // the division to seconds drops. For example, an offset of -1 gives yesterday 00:00:00 to
        // 23:59:59. Keys built before and after midnight differ, so today's cached entry stops
        // matching once the date changes.
        val calFrom = Calendar.getInstance()
        calFrom[Calendar.HOUR_OF_DAY] = 0
        calFrom[Calendar.MINUTE] = 0
        calFrom[Calendar.SECOND] = 0
        val calTo = Calendar.getInstance()
        calTo[Calendar.HOUR_OF_DAY] = 23
        calTo[Calendar.MINUTE] = 59
        calTo[Calendar.SECOND] = 59
        // Calendar.add rolls the month and year over, so offsets that cross a month boundary still
        // land on the right date.
        if (dayOffset != 0) {
            calFrom.add(Calendar.DATE, dayOffset)
            calTo.add(Calendar.DATE, dayOffset)
        }
        return Pair(calFrom.timeInMillis / 1000, calTo.timeInMillis / 1000)
    }
}
