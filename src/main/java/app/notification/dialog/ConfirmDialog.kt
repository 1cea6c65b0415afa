package app.notification.dialog

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.utg.prostotv.mobile.R

/**
 * Asks whether the user is eighteen or older before adult content; onConfirmed runs on "yes" only.
 */
class ConfirmDialog(
    private val context: Context,
    private val onConfirmed: () -> Unit
) {
    fun show() {
        MaterialDialog.Builder(context)
            .title(R.string.adult_confirm_title)
            .content(R.string.adult_has_eighteen)
            .positiveText(R.string.button_yes)
            .negativeText(R.string.button_no)
            .onPositive { _, _ -> onConfirmed() }
            .show()
    }
}
