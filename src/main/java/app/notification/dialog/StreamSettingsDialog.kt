/*
 * Shows a drawer dialog where the viewer picks the video quality, audio track and subtitle track
 * of a Stream. Each time the dialog is shown, buildItems turns the stream's bitrate, audio and
 * subtitle lists into a flat list of SettingItem rows (divider, header, options) and hands it to
 * the nested Adapter, which diffs it with AsyncListDiffer. Tapping an option stores the chosen
 * index, rebuilds the list so the check mark moves, and then reports the index through Listener.
 * Selections are list indices, with -1 meaning automatic quality or subtitles off. Closing by the
 * close icon, a background tap or back plays a slide-out animation and dismisses the dialog when
 * it ends.
 */
package app.notification.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.media.dpToPx
import app.media.fadeIn
import app.media.fadeOut
import app.media.hide
import app.media.hideActivitySystemUi
import app.media.show
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.vod.Stream
import ua.lormelor.lormelor.adapters.PlainViewHolder

/**
 * The initial indices only seed the selection fields, and the Listener receives every later
 * change, so the caller owns the real playback state.
 */
class StreamSettingsDialog(
    context: Context,
    private val stream: Stream,
    private val initialQuality: Int,
    private val initialAudio: Int,
    private val initialSubtitle: Int,
    private val interaction: Listener,
) : FilterDialogBase(context) {

    private val adapter = Adapter()

    private val background: View
    private val drawer: FrameLayout

    /**
     * These hold positions in the stream's bitrate, audio and subtitle lists, not bitrate values
     * or track ids, with -1 for the auto or disabled row. They outlive hide and show, so reopening
     * the same instance keeps the last choice.
     */
    private var selectedQuality = initialQuality
    private var selectedAudio = initialAudio
    private var selectedSubtitle = initialSubtitle

    init {
        // The view is inflated with no parent because the dialog window becomes its parent through
        // setContentView.
        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_video_settings, null, false)
        setContentView(view)
        view.findViewById<RecyclerView>(R.id.list).adapter = adapter
        view.findViewById<ImageView>(R.id.close).setOnClickListener { hideWithAnimation() }
        background = view.findViewById(R.id.background)
        background.setOnClickListener { hideWithAnimation() }
        drawer = view.findViewById(R.id.drawer)
        hideActivitySystemUi()
    }

    /**
     * Returns the last entry of the quality values array whose text contains the number's digits,
     * or the bare number when none does. For 720, an entry containing "720" is returned, while
     * with no match the result is "720".
     */
    private fun getQualityLabel(quality: Int): String {
        val qualityValues = context.resources.getStringArray(R.array.video_settions_quality_values)
        var qualityName = quality.toString()
        qualityValues.forEach { value ->
            if (value.contains(quality.toString())) qualityName = value
        }
        return qualityName
    }

    /**
     * A section appears only when it offers more than one choice, because a single choice gives
     * nothing to pick. Subtitles also offer "disabled", so one track is enough for that section.
     * When no section has a real choice, an empty list is submitted.
     */
    private fun buildItems() {
        val items = mutableListOf<SettingItem>()
        // bitrate
        if ((stream.bitrates?.size ?: 0) > 1) {
            items.add(SettingItem.Divider)
            items.add(SettingItem.Header(context.getString(R.string.vod_video_settings_quality)))
            items.add(
                SettingItem.Option(
                    -1,
                    context.getString(R.string.vod_video_settions_auto),
                    selectedQuality == -1
                ) {
                    selectedQuality = -1
                    // The list is rebuilt before the listener is told, so the check mark moves
                    // even if the listener's work is slow or fails.
                    buildItems()
                    interaction.onQualitySelected(-1)
                }
            )
            stream.bitrates?.forEachIndexed { index, bitrate ->
                items.add(
                    SettingItem.Option(
                        index,
                        getQualityLabel(bitrate.bitrate),
                        selectedQuality == index
                    ) {
                        selectedQuality = index
                        buildItems()
                        interaction.onQualitySelected(index)
                    }
                )
            }
        }
        // audio
        if ((stream.audios?.size ?: 0) > 1) {
            items.add(SettingItem.Divider)
            items.add(SettingItem.Header(context.getString(R.string.vod_video_settings_audio)))
            stream.audios?.forEachIndexed { index, audio ->
                items.add(
                    SettingItem.Option(
                        index,
                        audio.nameDisplay,
                        selectedAudio == index
                    ) {
                        selectedAudio = index
                        buildItems()
                        interaction.onAudioSelected(index)
                    }
                )
            }
        }
        // subtitles
        if ((stream.subtitles?.size ?: 0) > 0) {
            items.add(SettingItem.Divider)
            items.add(SettingItem.Header(context.getString(R.string.vod_video_settings_subtitles)))
            items.add(
                SettingItem.Option(
                    -1,
                    context.getString(R.string.vod_video_settings_subtitles_disabled),
                    selectedSubtitle == -1
                ) {
                    selectedSubtitle = -1
                    buildItems()
                    interaction.onSubtitleSelected(-1)
                }
            )
            stream.subtitles?.forEachIndexed { index, subtitle ->
                items.add(
                    SettingItem.Option(
                        index,
                        subtitle.nameDisplay,
                        selectedSubtitle == index
                    ) {
                        selectedSubtitle = index
                        buildItems()
                        interaction.onSubtitleSelected(index)
                    }
                )
            }
        }
        // The new list always replaces the old one whole. An empty list clears every row, leaving
        // only the dialog's own chrome.
        adapter.submitList(items)
    }

    /**
     * Back goes through the same animated close as the close icon instead of dismissing at once.
     */
    override fun onBackPressed() {
        hideWithAnimation()
    }

    /**
     * super.show() runs first so the window exists before the views animate. The rows are built
     * here rather than in init, so each showing reflects the current selection fields.
     */
    override fun show() {
        super.show()
        hideActivitySystemUi()
        background.fadeIn()
        drawer.show()
        val showAnimation = AnimationUtils.loadAnimation(context, R.anim.show_rtl)
        drawer.startAnimation(showAnimation)
        buildItems()
    }

    /**
     * The dialog is dismissed only from the animation's end callback, so the slide-out can finish
     * while the window is still attached.
     */
    fun hideWithAnimation() {
        background.fadeOut()
        val hideAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.hide_ltr)
        hideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) = Unit
            override fun onAnimationRepeat(animation: Animation) = Unit
            override fun onAnimationEnd(animation: Animation) {
                dismiss()
            }
        })
        drawer.startAnimation(hideAnimation)
        drawer.hide()
    }

    /**
     * The rows of the settings list. The adapter maps each kind to its own view type and layout.
     */
    sealed class SettingItem {
        data class Header(val title: String) : SettingItem()
        /**
         * The onClick lambda captures the row's index and is left out of the diff comparison.
         */
        data class Option(
            val id: Int,
            val title: String,
            val isChecked: Boolean,
            val onClick: () -> Unit
        ) : SettingItem()

        object Divider : SettingItem()
    }

    /**
     * The adapter keeps no list of its own. Every count, type and bind reads differ.currentList,
     * which changes only through submitList.
     */
    private class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val diffCallback = ItemDiffCallback()
        private val differ = AsyncListDiffer(this, diffCallback)

        fun submitList(list: List<SettingItem>) = differ.submitList(list)

        override fun getItemCount(): Int = differ.currentList.size

        /**
         * These numbers must match the branches of onCreateViewHolder. Divider falls to 10 and so
         * to the else branch there.
         */
        override fun getItemViewType(position: Int): Int {
            return when (differ.currentList[position]) {
                is SettingItem.Header -> 0
                is SettingItem.Option -> 1
                else -> 10
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                0 -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_video_settings_head, parent, false)
                    HeaderHolder(view)
                }
                1 -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_video_settings_parameter, parent, false)
                    OptionHolder(view)
                }
                else -> {
                    val view = View(parent.context)
                    view.setBackgroundColor(parent.context.resources.getColor(R.color.md_grey_600))
                    view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dpToPx(2)
                    )
                    PlainViewHolder(view)
                }
            }

        /**
         * Divider holders fall through both checks because there is nothing to bind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderHolder) {
                holder.bindHeader(differ.currentList[position])
            } else if (holder is OptionHolder) {
                holder.bindOption(differ.currentList[position])
            }
        }

        private class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindHeader(item: SettingItem) {
                if (item !is SettingItem.Header) return
                (itemView as? TextView)?.text = item.title
            }
        }

        private class OptionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindOption(item: SettingItem) {
                if (item !is SettingItem.Option) return
                // The click listener is set again on every bind, so a recycled view calls the
                // lambda of the row it now shows, not that of its earlier row.
                itemView.setOnClickListener { item.onClick() }
                itemView.findViewById<TextView>(R.id.title).text = item.title
                itemView.findViewById<ImageView>(R.id.check).visibility =
                    if (item.isChecked) View.VISIBLE else View.GONE
            }
        }

        private class ItemDiffCallback : DiffUtil.ItemCallback<SettingItem>() {

            private fun isSameItemType(oldItem: SettingItem, newItem: SettingItem): Boolean {
                return oldItem is SettingItem.Header && newItem is SettingItem.Header ||
                        oldItem is SettingItem.Option && newItem is SettingItem.Option ||
                        oldItem is SettingItem.Divider && newItem is SettingItem.Divider
            }

            /**
             * For an unchanged Option the stale lambda kept on the view sets the same field to the
             * same index, so skipping the rebind changes nothing.
             */
            override fun areContentsTheSame(oldItem: SettingItem, newItem: SettingItem): Boolean {
                if (!isSameItemType(oldItem, newItem)) return false
                return when (oldItem) {
                    is SettingItem.Header -> {
                        if (newItem !is SettingItem.Header) return false
                        oldItem.title == newItem.title
                    }
                    is SettingItem.Option -> {
                        if (newItem !is SettingItem.Option) return false
                        oldItem.id == newItem.id
                                && oldItem.title == newItem.title
                                && oldItem.isChecked == newItem.isChecked
                    }
                    is SettingItem.Divider -> {
                        newItem is SettingItem.Divider
                    }
                }
            }

            /**
             * Any two rows of the same kind count as the same item, so DiffUtil reports a changed
             * label or check mark as a content change in place rather than as a removal plus an
             * insertion.
             */
            override fun areItemsTheSame(oldItem: SettingItem, newItem: SettingItem): Boolean {
                return isSameItemType(oldItem, newItem)
            }
        }
    }

    /**
     * Each index is a position in the matching stream list. Quality and subtitles may also report
     * -1, while this dialog never sends -1 for audio.
     */
    interface Listener {
        fun onQualitySelected(index: Int)
        fun onAudioSelected(index: Int)
        fun onSubtitleSelected(index: Int)
    }

}
