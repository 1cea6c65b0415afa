/*
 * A panel that shows a playback error message and, for some error types, an action button.
 * setError stores the error, shows or hides the view and the button, and picks the button label by
 * error type. A click on the button reads that stored error and calls the listener to request
 * sign-in or a subscription. ButterKnife binds the views in initView, so setError and setPaddings
 * rely on a constructor having run.
 */
package ua.lormelor.lormelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.utg.prostotv.mobile.R;

import ua.lormelor.common.models.CasError;

public class PlayerErrorView extends RelativeLayout {

    @BindView(R.id.action)
    Button action;
    @BindView(R.id.message)
    TextView message;
    Context context;
    /**
     * The error last passed to setError; actionClick reads it to choose the callback.
     */
    CasError error;
    ErrorActionListener listener;

    public PlayerErrorView(Context context) {
        super(context);
        initView(context);
    }

    public PlayerErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayerErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout directly into this view, so its children become this view's
        // children.
        View rootView = inflater.inflate(R.layout.player_error_view, this, true);
        ButterKnife.bind(this, rootView);
    }

    @OnClick(R.id.action)
    public void actionClick() {
        // Clicks do nothing until both an error and a listener are set; types not listed in this
        // switch make no call.
        if (error != null && listener != null) {
            switch (error.type) {
                case AUTH_FOR_TRIAL:
                    listener.onAuthRequested();
                    break;
                case TRIAL_ENDED:
                    // The subscription callbacks receive the error's title.
                    listener.onSubscribeRequested(error.title);
                    break;
                case AUTH_TO_SUBSCRIBE:
                    listener.onAuthRequested();
                    break;
                case SUBSCRIBE_TO_WATCH:
                    listener.onSubscribeRequested(error.title);
                    break;
            }
        }
    }

    public CasError getError() {
        return error;
    }

    public void setError(CasError error) {
        this.error = error;
        // A null error clears the text and hides both the button and the whole view.
        if (error == null) {
            message.setText(null);
            action.setVisibility(GONE);
            setVisibility(GONE);
        } else {
            // FAILED errors never show the button.
            if (error.type == CasError.ErrorType.FAILED) {
                action.setVisibility(GONE);
            } else {
                action.setVisibility(VISIBLE);
                // Only the four sign-in and subscription types keep the button visible, each with
                // a login or subscribe label; SIMPLE_TEXT and any other type hide it.
                switch (error.type) {
                    case AUTH_FOR_TRIAL:
                        action.setText(context.getString(R.string.login_action_button));
                        break;
                    case TRIAL_ENDED:
                        action.setText(context.getString(R.string.subscribe_action_button));
                        break;
                    case AUTH_TO_SUBSCRIBE:
                        action.setText(context.getString(R.string.login_action_button));
                        break;
                    case SUBSCRIBE_TO_WATCH:
                        action.setText(context.getString(R.string.subscribe_action_button));
                        break;
                    case SIMPLE_TEXT:
                        action.setVisibility(GONE);
                        break;
                    default:
                        action.setVisibility(GONE);
                        break;
                }
            }
            // With a null message, the text and the view's visibility keep their previous state.
            if (error.message != null) {
                message.setText(error.message);
                setVisibility(VISIBLE);
            }
        }
    }

    public void setListener(ErrorActionListener listener) {
        this.listener = listener;
    }

    /**
     * Applies the same left and right margin to the message text, not padding to this view.
     */
    public void setPaddings(int margin) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) message.getLayoutParams();
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
    }

    /**
     * Callbacks for the action button: onAuthRequested for the two sign-in types, and
     * onSubscribeRequested with the error's title for the two subscription types.
     */
    public interface ErrorActionListener {
        void onAuthRequested();

        void onSubscribeRequested(String title);
    }

}
