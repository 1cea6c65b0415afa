/*
 * Shows a dimmed overlay where the user types a phone verification code, with OK, resend and
 * cancel buttons reported to a Listener. OK passes on the code only when it has exactly four
 * characters. Resend notifies the listener and starts a countdown on a main-thread handler. The
 * countdown relabels the button each second and blocks further resends until it ends. It pauses
 * when the view leaves the window and resumes from the remaining seconds when the view returns.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.utg.prostotv.mobile.R
import logging.Logger

class WidgetEnterPhoneCode(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs) {
    /**
     * Bound to the main looper so the ticks can change the button text directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var listener: Listener? = null
    private val resendButton: TextView
    /**
     * Seconds still to wait before resend is allowed again; this is the state shared by clicks,
     * ticks and reattachment.
     */
    private var secondsLeft = 0
    private val resendText: String

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_enter_phone_code, this, true)
        setBackgroundColor(Color.parseColor("#CC000000"))
        // A listener, even an empty one, makes the overlay clickable, so taps on the dimmed area
        // do not reach views below.
        setOnClickListener(this::onRootClick)

        val input = findViewById<EditText>(R.id.input_code)
        resendButton = findViewById(R.id.button_resend)
        val okButton = findViewById<Button>(R.id.button_ok)
        val cancelButton = findViewById<Button>(R.id.button_cancel)

        okButton.setOnClickListener { view -> onOkClick(input, context, view) }
        resendButton.setOnClickListener { view -> onResendButtonClick(view) }
        cancelButton.setOnClickListener { view -> onCancelButtonClick(view) }

        resendText = context.getString(R.string.register_verify_phone_resend)
    }

    private fun onOkClick(input: EditText, context: Context, view: View) {
        val code = input.text.toString()
        // Only the length is checked here: "123" shows the error on the field, while any four
        // characters are passed on.
        if (code.length == 4) {
            listener?.onCodeEntered(code)
        } else {
            input.error = context.getString(R.string.register_verify_phone_error)
        }
    }

    private fun onResendButtonClick(view: View) {
        // secondsLeft is 0 or below before any timer runs and once a countdown ends (a timer
        // started at 0 ends at -1), so resend works only outside a countdown.
        if (secondsLeft <= 0) {
            listener?.onResendClick()
            startResendTimer(60)
        }
    }

    private fun onCancelButtonClick(view: View) {
        listener?.onCancelClick()
    }

    /**
     * Readies the widget for a flow that cannot resend the code: the resend button is hidden.
     */
    fun prepare() {
        resendButton.visibility = View.GONE
    }

    fun startResendTimer(seconds: Int) {
        Logger.log("startResendTimer left $seconds")
        secondsLeft = seconds
        // Ticks once per second, showing the remaining seconds on the resend button
        val runnable = object : Runnable {
            override fun run() {
                // Starting from 60, the first tick after a second shows 59. The tick that brings
                // the count to 0 restores the plain label and posts nothing more, so the chain
                // stops by itself.
                secondsLeft--
                if (secondsLeft <= 0) {
                    resendButton.text = resendText
                } else {
                    val text = "$resendText ($secondsLeft)"
                    resendButton.text = text
                    handler.postDelayed(this, 1000)
                }
            }
        }
        handler.postDelayed(runnable, 1000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops pending ticks so none run while detached; secondsLeft keeps its value for
        // onAttachedToWindow.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes a countdown that was still running when the overlay was detached.
        if (secondsLeft > 0) {
            // Clears any pending tick first so only one chain of ticks decrements secondsLeft.
            handler.removeCallbacksAndMessages(null)
            startResendTimer(secondsLeft)
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    private fun onRootClick(view: View){

    }

    interface Listener {
        fun onCodeEntered(code: String)
        fun onResendClick()
        fun onCancelClick()
    }
}
