/*
 * A dialog that lets the user pin an ExoPlayer video stream to one height or return to automatic
 * selection, and shows the current height and bitrate. The host passes in a DefaultTrackSelector
 * via setParameters. Each onTracksChanged call then rebuilds the id-to-height and id-to-(group,
 * format) maps for the video renderer and, if a fixed height was chosen, re-applies an override
 * for the closest suitable track. show() inflates a fresh view and lists the choices only when at
 * least two heights are known. Picking a row stores the choice, writes a selection override back
 * to the selector and plays a slide-and-fade exit that dismisses the dialog when it ends.
 */
package app.notification.dialog

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.network.Util
import app.ui.binding.DialogChannelQualityBinding
import logging.Logger
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.util.MimeTypes
import com.utg.prostotv.mobile.R
import java.util.ArrayList
import java.util.HashMap

class VideoSettingsDialog(context: Context) : FilterDialogBase(context) {
    /**
     * Set to true only in show() when the list is populated, and read by onBackPressed.
     */
    private var settingsShown: Boolean = false
    /**
     * Null until setParameters is called; while it is null, onTracksChanged and applyOverride
     * return without doing anything.
     */
    private var parameters: DefaultTrackSelector? = null
    /**
     * Index of the video renderer found by onTracksChanged; stays -1 until one is found.
     */
    private var rendererIndex: Int = -1
    /**
     * Running id to pixel height for each video format with a positive height; the ids are the
     * keys of trackPositions too.
     */
    private val trackHeights: HashMap<Int, Int> = HashMap()
    private val trackIndexByHeight: HashMap<Int, Int> = HashMap()
    /**
     * Same running id to (group index, format index within the group), which is what
     * SelectionOverride needs.
     */
    private val trackPositions: HashMap<Int, Pair<Int, Int>> = HashMap()
    /**
     * -1 means Auto; any other value is a key of trackHeights.
     */
    private var selectedTrack: Int = -1
    private var visible = false
    /**
     * The height the user asked for; 0 means Auto, and onTracksChanged compares it against the
     * playing height.
     */
    private var selectedHeight: Int = 0
    private var listPending: Boolean = true

    /**
     * Last values pushed by the host, kept so createView can fill the info labels on the next
     * show.
     */
    private var bitrate: Long = 0
    private var height: Int = 0


    init {
        init()
    }

    private fun init() {
    }

    /**
     * Mirrors playShowAnimation. In portrait the panel slides down by its own height, in landscape
     * right by its own width, while it fades; the info block slides up by its own height. dismiss
     * runs only when the panel set ends, so the dialog stays up for the full 300 ms.
     */
    private fun animateOut() {
        val portrait = context.resources.configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT

        val panelAnimation: TranslateAnimation = if (portrait)
            TranslateAnimation(
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1f
            )
        else
            TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f
            )

        val overlayAnimation = AlphaAnimation(1.0f, 0.0f)
        overlayAnimation.duration = 300
        val infoAnimation = TranslateAnimation(
            Animation.ABSOLUTE,
            0f,
            Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            -1f
        )
        // With shareInterpolator true, the set's 300 ms duration is pushed to its children, so
        // every part runs for the same time.
        val panelAnimationSet = AnimationSet(true)
        panelAnimationSet.addAnimation(panelAnimation)
        panelAnimationSet.addAnimation(overlayAnimation)
        panelAnimationSet.duration = 300
        panelAnimationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                dismiss()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        val overlayAnimationSet = AnimationSet(true)
        overlayAnimationSet.addAnimation(overlayAnimation)
        overlayAnimationSet.addAnimation(infoAnimation)
        overlayAnimationSet.duration = 300
        binding.panel.startAnimation(panelAnimationSet)
        binding.overlay.startAnimation(overlayAnimation)
        binding.info.startAnimation(overlayAnimationSet)
        // Cleared at once, not at the end, so setBitrate and setHeight stop writing labels while
        // the exit is running.
        visible = false
    }

    /**
     * Matching is by prefix on the decimal height, so 720 picks the first array entry whose text
     * begins with "720". Returns an empty string when no entry matches.
     */
    private fun qualityLabel(value: Int): String {
        return context.resources.getStringArray(R.array.video_settions_quality_values)
            .firstOrNull { it.startsWith(value.toString()) } ?: ""
    }

    /**
     * Clears any override on the given renderer first, so an id of -1 or an id not in
     * trackPositions leaves that renderer on adaptive selection. Returns early if there is no
     * selector or no mapped track info yet.
     */
    private fun applyOverride(trackGroup: Int, trackIndex: Int) {
        Logger.log("updateParameters key $trackGroup, val $trackIndex")
        val mappedTrackInfo =
            this.parameters?.currentMappedTrackInfo ?: return
        val parametersBuilder =
            this.parameters?.parameters?.buildUpon() ?: return
        parametersBuilder.clearSelectionOverrides(trackGroup)
        val position = trackPositions[trackIndex]
        if (trackIndex >= 0 && position != null) {
            // The override points at the group and format index recorded for this track.
            parametersBuilder.setSelectionOverride(
                trackGroup, mappedTrackInfo.getTrackGroups(trackGroup),
                DefaultTrackSelector.SelectionOverride(position.first, position.second)
            )
        }
        // Pushing the rebuilt parameters makes the selector pick tracks again, which leads to a
        // later onTracksChanged.
        this.parameters?.setParameters(parametersBuilder)
    }

    /**
     * Builds the Auto row first, then one row per id sorted by height, tallest first. For example,
     * {0=360, 1=720, 2=1080} gives Auto, 1080, 720, 360, with a check on the row matching
     * selectedTrack.
     */
    private fun populateList() {
        listPending = false
        val settings = ArrayList<SettingsItem>()
        // Add auto settings
        settings.add(
            SettingsItem(
                -1, context.getString(R.string.video_settings_auto),
                selectedTrack == -1
            )
        )
        for (entry: Pair<Int, Int> in trackHeights.toList().sortedWith(PairValueComparator())) {
            settings.add(
                SettingsItem(
                    entry.first,
                    qualityLabel(entry.second),
                    entry.first == selectedTrack
                )
            )
        }

        binding.settingsTitle.setText(R.string.video_settings_video)
        binding.settingsList.adapter =
            SettingsAdapter(settings) {
                // The choice and its height are stored before applyOverride, so the
                // onTracksChanged that follows compares against the new height.
                selectedTrack = it.id
                // Auto maps to height 0, which turns off correction in onTracksChanged.
                selectedHeight = if (it.id == -1) 0 else trackHeights[it.id] ?: 0
                onReady()
                applyOverride(rendererIndex, it.id)
                animateOut()
            }
        adjustListHeight(settings.size)
    }

    /**
     * In portrait the list is sized to show every row without scrolling; for example, 4 rows at 48
     * px gives 192 px. In landscape the layout height is left alone. The cast means the list's
     * parent must be a LinearLayout.
     */
    private fun adjustListHeight(itemCount: Int) {
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            return
        val itemHeight = context.resources
            .getDimension(R.dimen.video_settings_item_height).toInt()
        val listView: View = binding.settingsList
        val params = listView.layoutParams as LinearLayout.LayoutParams
        params.height = itemHeight * itemCount
        listView.layoutParams = params
    }

    /**
     * A new binding is inflated on every show. The labels are filled here from the stored height
     * and bitrate because the setters only write to views while visible.
     */
    private fun createView() {
        val inflater = LayoutInflater.from(context)
        binding = DialogChannelQualityBinding.inflate(inflater, null, false)
        binding.overlay.setOnClickListener { onOverlayClick(it) }
        binding.close.setOnClickListener { onCloseClick(it)  }
        binding.videoQuality.text = height.toString() + "p"
        binding.bandwidth.text = bitrate.toString() + "kbps"
        setContentView(binding.root)
    }



    private fun onOverlayClick(view: View) {
        animateOut()
    }

    private fun onCloseClick(view: View) {
        animateOut()
    }

    /**
     * Reverse of animateOut: the panel slides in from below in portrait or from the right in
     * landscape, and the info block drops in from above its own height, all fading in over 300 ms.
     */
    private fun playShowAnimation() {
        val portrait = context.resources.configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT

        val panelAnimation: TranslateAnimation = if (portrait)
            TranslateAnimation(
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_SELF,
                1f,
                Animation.RELATIVE_TO_SELF,
                0f
            )
        else
            TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                1f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f
            )

        val infoAnimation = TranslateAnimation(
            Animation.ABSOLUTE,
            0f,
            Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_SELF,
            -1f,
            Animation.RELATIVE_TO_SELF,
            0f
        )

        val overlayAnimation = AlphaAnimation(0.0f, 1.0f)
        overlayAnimation.duration = 300

        val panelAnimationSet = AnimationSet(true)
        panelAnimationSet.addAnimation(panelAnimation)
        panelAnimationSet.addAnimation(overlayAnimation)
        panelAnimationSet.duration = 300

        val infoAnimationSet = AnimationSet(true)
        infoAnimationSet.addAnimation(overlayAnimation)
        infoAnimationSet.addAnimation(infoAnimation)
        infoAnimationSet.duration = 300

        binding.panel.startAnimation(panelAnimationSet)
        binding.overlay.startAnimation(overlayAnimation)
        binding.info.startAnimation(infoAnimationSet)
        visible = true
    }

    /**
     * Assigned only in createView. Setters touch it only while visible is true, so they are
     * harmless before the first show.
     */
    private lateinit var binding: DialogChannelQualityBinding

    /**
     * Checks the codecs string first, then video dimensions, then audio channel count or sample
     * rate. For example, a format with no codecs but height 720 counts as video.
     */
    private fun classifyFormat(format: Format): Int {
        if (MimeTypes.getVideoMediaMimeType(format.codecs) != null) {
            return C.TRACK_TYPE_VIDEO
        }
        if (MimeTypes.getAudioMediaMimeType(format.codecs) != null) {
            return C.TRACK_TYPE_AUDIO
        }
        if (format.width != Format.NO_VALUE || format.height != Format.NO_VALUE) {
            return C.TRACK_TYPE_VIDEO
        }
        return if (format.channelCount != Format.NO_VALUE || format.sampleRate != Format.NO_VALUE) {
            C.TRACK_TYPE_AUDIO
        } else {
            C.TRACK_TYPE_UNKNOWN
        }
    }

    /**
     * Works in two phases: it rebuilds the track maps from the mapped track info, then checks the
     * heights actually selected and, if needed, steers back toward the user's chosen height.
     */
    fun onTracksChanged(trackSelections: TrackSelectionArray) {
        Logger.log("onTracksChanged")
        // The maps are cleared before the early return, so with no selector they stay empty and
        // show() falls back to the toast.
        trackHeights.clear()
        trackPositions.clear()
        val mappedTrackInfo =
            this.parameters?.currentMappedTrackInfo ?: return
        for (i in 0 until mappedTrackInfo.rendererCount) {
            val trackGroups = mappedTrackInfo.getTrackGroups(i)
            // If several renderers are video, the last one
            // becomes rendererIndex.
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                rendererIndex = i
                for (j in 0 until trackGroups.length) {
                    val trackGroup = trackGroups[j]
                    for (k in 0 until trackGroup.length) {
                        val format = trackGroup.getFormat(k)
                        // Formats without a known height are left out, so they never appear in the
                        // list or get chosen by correction.
                        if (format.height > 0) {
                            // Keyed by a running id. trackPositions maps it to the group j and
                            // format index k that SelectionOverride targets in applyOverride.
                            val key = trackPositions.size
                            trackPositions.put(key, Pair(j, k))
                            trackHeights.put(key, format.height)
                            trackIndexByHeight.put(format.height, key)
                        }
                    }
                }
            }
        }

        // Heights of the video formats in the current selections, which is what is actually
        // playing.
        var realVideos = ArrayList<Int>()
        for (i in 0 until trackSelections.length) {
            val trackSelection = trackSelections[i] ?: continue
            for (j in 0 until trackSelection.length()) {
                val trackFormat = trackSelection.getFormat(j)
                if (classifyFormat(trackFormat) == C.TRACK_TYPE_VIDEO &&
                    trackFormat.height > 0
                    ) {
                    realVideos.add(trackFormat.height)
                }
            }
        }
        // The quality label is updated only when exactly one video height is selected.
        if (realVideos.size == 1)
            setHeight(realVideos[0])
        realVideos.forEach {
            Logger.log("available height $it")
        }
        if (realVideos.isEmpty()) {
            Logger.log("something went wrong")
            return
        }

        //current selection is auto
        if (selectedHeight == 0) {
            Logger.log("current selection is auto and user selected auto")
            return
        }

        //Current selection is the same as user selected
        if (realVideos[0] == selectedHeight) {
            Logger.log("current selection is the same as user selected")
            return
        }

        Logger.log("correcting selection")
        // Picks the tallest track not above the requested height, or the shortest overall if none
        // fits. For example, a request of 720 with tracks at 480 and 1080 gives 480; with only
        // 1080 it gives 1080. Among equal heights, the first key in map order wins.
        val suitable = trackHeights.filter { it.value <= selectedHeight }
        suitable.forEach {
            Logger.log("filteredVideo ${it.value}")
        }
        var neu = if (suitable.isEmpty()) {
            Logger.log("there isn't suitable quality so take min quality")
            val minQuality  = trackHeights.minOf { it.value }
            trackHeights.filter { it.value == minQuality }.keys.first()
        } else {
            Logger.log("get max quality from filtered")
            val maxQuality = suitable.maxOf { it.value }
            suitable.filter { it.value == maxQuality }.keys.first()
        }
        // Only selectedTrack is updated; selectedHeight keeps the user's request, so later track
        // changes are corrected against the same target.
        selectedTrack = neu
        applyOverride(rendererIndex, neu)
    }

    /**
     * Stores the value in kbps and updates the label only while the dialog is shown.
     */
    fun setBitrate(bitrate: Long) {
        this.bitrate = bitrate
        if (visible) {
            binding.bandwidth.text = bitrate.toString() + "kbps"
        }
    }


    fun setHeight(height: Int) {
        this.height = height
        if (visible) {
            binding.videoQuality.text = height.toString() + "p"
        }
    }

    fun setParameters(parameters: DefaultTrackSelector?) {
        this.parameters = parameters
    }

    /**
     * Animates out when the list was shown or has not been populated yet. super is not called, so
     * closing goes through animateOut and its dismiss.
     */
    override fun onBackPressed() {
        if (settingsShown) animateOut()
        else {
            if (listPending)
                animateOut()
        }
    }

    /**
     * createView runs even when there is nothing to list. With fewer than two heights, only a
     * toast appears and the dialog is not shown.
     */
    override fun show() {
        Logger.log("show")
        createView()
        if (trackHeights.size >= 2) {
            settingsShown = true
            populateList()
            playShowAnimation()
            super.show()
        } else {
            Toast.makeText(context, "There are no setting", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses the same two-height threshold that show() needs before it opens.
     */
    fun hasMultipleQualities(): Boolean {
        return trackHeights.size > 1
    }

    private fun onReady() {
    }

    /**
     * Each row shows its title, shows the check only when checked, and sends a tap on the row to
     * onItemClick.
     */
    internal class SettingsAdapter(private val items: List<SettingsItem>,
                                   private val onItemClick: (SettingsItem) -> Unit)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        internal class SettingsViewHolder(itemView: View,
                                          private val onItemClick: (SettingsItem) -> Unit)
            : RecyclerView.ViewHolder(itemView) {

            fun bind(item: SettingsItem) {
                val title = itemView.findViewById<TextView>(R.id.title)
                val check = itemView.findViewById<ImageView>(R.id.check)
                title.text = item.title
                check.visibility = if (item.checked) View.VISIBLE
                else View.GONE
                // The listener is set again on every bind, so a recycled holder reports the item
                // it now shows.
                itemView.setOnClickListener {
                    onItemClick(item)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_video_settings, parent, false)
            return SettingsViewHolder(view, onItemClick)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only makes SettingsViewHolder instances.
            val item = items[position]
            (holder as SettingsViewHolder).bind(item)
        }

        override fun getItemCount(): Int = items.size

    }


    /**
     * Equality and hashing cover id, title and checked together.
     */
    internal class SettingsItem(val id: Int, val title: String, val checked: Boolean) {

        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is SettingsItem) return false
            val self = other
            if (id != self.id) return false
            if (title != self.title) return false
            return if (checked != self.checked) false else true
        }

        override fun hashCode(): Int {
            // The hash combines the three fields with multiplier 31, the same fields equals
            // compares.
            var result = id
            result = 31 * result + title.hashCode()
            result = 31 * result + if (checked) 1 else 0
            return result
        }

        override fun toString(): String {
            return "SettingsItem(" +
                    "id=" + id + ", title=" + title + ", isChecked=" + checked + ")"
        }

    }

    /**
     * Arguments are swapped in compareValues to sort by the second value, largest first; for
     * example, (a,360) and (b,1080) sort with 1080 first.
     */
    internal class PairValueComparator : Comparator<Pair<Int, Int>> {
        override fun compare(o1: Pair<Int, Int>, o2: Pair<Int, Int>): Int {
            return compareValues(o2.second, o1.second)
        }
    }

    companion object {
        /**
         * Returns the smallest positive format bitrate in bits per second across all groups,
         * divided by 1000 with integer division to give kbps. For example, 1,500,000 and 800,000
         * give 800; returns 0 if no format has a positive bitrate.
         */
        fun getMinBitrate(trackGroups: TrackGroupArray): Int {
            var minBitrate = 0
            for (i in 0 until trackGroups.length) {
                val trackGroup = trackGroups[i]
                for (j in 0 until trackGroup.length) {
                    val format = trackGroup.getFormat(j)
                    Logger.log("format " + Util.toJson(format))
                    val bitrate = format.bitrate
                    if (bitrate <= 0) continue
                    // 0 marks "none seen yet", so the first positive bitrate is taken as it is.
                    if (minBitrate == 0)
                        minBitrate = bitrate
                    if (bitrate < minBitrate)
                        minBitrate = bitrate
                }
            }
            return minBitrate / 1000
        }
    }
}
