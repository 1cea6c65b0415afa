/*
 * Shows a PIN entry dialog. When exactly four typed characters equal the given pin, it calls
 * onPinCorrect and closes; four that differ bring a warning, clear the field and refocus it. init
 * inflates the layout and attaches the text watcher, and show moves focus into the input.
 * onAttachedToWindow switches the window to resize for the keyboard and lifts the hint above the
 * IME, recalculating the hint's bottom margin on each insets change.
 */
package app.notification.dialog

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import logging.logger
import app.media.dpToPx
import app.network.Util
import com.google.android.material.textfield.TextInputEditText
import com.utg.prostotv.mobile.R

class PinDialog(
    context: Context,
    pin: String,
    private val onPinCorrect: () -> Unit
): FilterDialogBase(context) {

    private val hintView: TextView

    /**
     * Assigned in init and used by show to put focus in the field.
     */
    private var pinInput: TextInputEditText? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val window = window ?: return
        // Resize mode, together with the insets listener below, keeps the hint visible above the
        // on-screen keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { v, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            "insets ${Util.toJson(imeInsets)}".logger()

            val rect = Rect()
            hintView.getGlobalVisibleRect(rect)

            val window = this@PinDialog.window!!

            val windowHeight = window.decorView.height
            // Distance from the hint's bottom to the window bottom, not counting the margin
            // already applied to the hint. With a 2000 px window,
            // rect.bottom 1500 and an IME of 800, messageBottom is 500, so the margin is 300 px
            // plus 24dp.
            val messageBottom = windowHeight - rect.bottom -
                (hintView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            "message messageBottom $messageBottom, rect $rect".logger()

            val lp = hintView.layoutParams as ViewGroup.MarginLayoutParams

            // When the keyboard reaches past the hint's bottom, the margin covers the overlap plus
            // 24dp. Otherwise any earlier margin is reset to 0.
            if (messageBottom < imeInsets.bottom) {
                val extraMargin = imeInsets.bottom - messageBottom
                lp.bottomMargin = extraMargin + 24.dpToPx()
            }else{
                lp.bottomMargin = 0
            }

            hintView.layoutParams = lp

            insets
        }

    }

    override fun show() {
        super.show()
        pinInput?.requestFocus()
    }

    init {

        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_enter_pin, null, false)

        this.setContentView(view)

        hintView = view.findViewById(R.id.hint)

        pinInput = view.findViewById<TextInputEditText>(R.id.input_pin).apply {
            addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        val code = s.toString()
                        // The check runs only at exactly four characters; shorter or longer input
                        // does nothing.
                        if (code.length == 4 && code == pin) {
                            onPinCorrect()
                            // onPinCorrect runs before the dialog is dismissed.
                            dismiss()
                        }
                        else if (code.length == 4 && code != pin) {
                            Toast.makeText(context,
                                context.getString(R.string.profile_parent_control_invalid_pin), Toast.LENGTH_SHORT).show()
                            // Clearing the text calls afterTextChanged again with an empty string.
                            // That matches neither branch, so no loop follows.
                            setText("")
                            requestFocus()
                        }
                    }
                }
            )
        }

    }


}
