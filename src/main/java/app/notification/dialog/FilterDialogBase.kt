package app.notification.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import com.utg.prostotv.mobile.R

/**
 * The base of the app's own dialogs (PIN, filters, video settings): a window over the whole
 * screen with a clear background, so each dialog's layout draws its own panel and shade.
 */
open class FilterDialogBase(context: Context) : AppCompatDialog(context, R.style.MyDialogTheme) {

    init {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
