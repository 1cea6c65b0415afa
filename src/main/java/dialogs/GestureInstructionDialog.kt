package dialogs

import android.content.Context
import android.view.View
import app.notification.dialog.FilterDialogBase
import ua.lormelor.lormelor.views.DelayedClickable
import ua.lormelor.lormelor.views.GestureTvView
import ua.lormelor.lormelor.views.GestureVodView

/**
 * The player's gesture tutorial over the whole screen: the live TV gestures or the video ones.
 * The tutorial starts after a short pause, and its close button dismisses the dialog; with
 * closeEnabled the close button works from the start.
 */
class GestureInstructionDialog @JvmOverloads constructor(
    context: Context,
    type: Type,
    closeEnabled: Boolean = false
) : FilterDialogBase(context) {

    enum class Type { TV, VOD }

    private val instructions: DelayedClickable

    init {
        val view: View = when (type) {
            Type.TV -> GestureTvView(context)
            Type.VOD -> GestureVodView(context)
        }
        instructions = view as DelayedClickable
        setContentView(view)
        instructions.scheduleClick(START_DELAY) { dismiss() }
        if (closeEnabled) instructions.cancel()
    }

    companion object {
        private const val START_DELAY = 1000L
    }
}
