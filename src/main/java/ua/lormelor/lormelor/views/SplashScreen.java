/*
 * A splash panel that shows a branded logo, a default logo or a text message over a background
 * color that fades to a new value. setUi applies a UserInterface: a color from its primary color
 * string, a remote logo loaded with Glide, a "powered by" badge chosen by how light the color is,
 * and an optional tiled pattern. It stores the UserInterface so that setMessage(null) can reapply
 * it. A null UserInterface resets to the default color and hides the logos and the message.
 */
package ua.lormelor.lormelor.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.utg.prostotv.mobile.R;

import app.network.DisplayUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import ua.lormelor.common.models.UserInterface;

public class SplashScreen extends RelativeLayout {

    @BindView(R.id.logo_isp)
    ImageView ispLogo;
    @BindView(R.id.logo_lormelor)
    ImageView defaultLogo;
    @BindView(R.id.msg)
    View splashMsgView;
    @BindView(R.id.msg_text)
    TextView splashMsgTextView;
    @BindView(R.id.logo_powered_dark)
    View poweredByDarkLogo;
    @BindView(R.id.logo_powered_white)
    View poweredByWhiteLogo;
    @BindView(R.id.splash_pattern)
    View splashPattern;
    @BindView(R.id.splash_root)
    View mRootView;
    private Context context;
    /**
     * The last value passed to setUi, null until the first call; setMessage(null) reapplies it.
     */
    private UserInterface userInterface;

    public SplashScreen(Context context) {
        super(context);
        initView(context);
    }

    public SplashScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SplashScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void resetSplash() {
        // Fades from the current color to the default primary color.
        setSplashColor(ContextCompat.getColor(context, R.color.colorPrimary));
        splashMsgView.setVisibility(GONE);
        poweredByDarkLogo.setVisibility(GONE);
        poweredByWhiteLogo.setVisibility(GONE);
        ispLogo.setVisibility(GONE);
        defaultLogo.setVisibility(GONE);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, nothing is bound and the bound fields stay null.
        if (inflater != null) {
            View rootView = inflater.inflate(R.layout.splash_screen, this, true);
            ButterKnife.bind(this, rootView);
        }
    }

    private void updateSplashColor(int from, int to, ValueAnimator animation) {
        // The animated fraction runs from 0 to 1, so at 0.5 interpolateColor is asked for the
        // point halfway between the two colors.
        final int color = DisplayUtils.interpolateColor(from, to, animation.getAnimatedFraction());
        mRootView.setBackgroundColor(color);
    }

    private void setSplashColor(int to) {
        // The cast requires the root background to be a ColorDrawable. The start color is read
        // once per call, so a new call starts from whatever color is showing at that moment, even
        // mid-fade.
        final int from = ((ColorDrawable) mRootView.getBackground()).getColor();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(animation -> updateSplashColor(from, to, animation));
        // The fade lasts 300 ms.
        animator.setDuration(300).start();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The text is set even when it is null. A non-null message, including an empty one, hides both
     * logos and shows the message panel, while null restores the stored UI.
     */
    public void setMessage(String s) {
        splashMsgTextView.setText(s);
        if (s != null) {
            ispLogo.setVisibility(GONE);
            defaultLogo.setVisibility(GONE);
            splashMsgView.setVisibility(VISIBLE);
        } else {
            setUi(userInterface);
        }
    }

    public void setUi(UserInterface ui) {
        if (ui == null) {
            resetSplash();
        } else {
            // The default color applies when primaryColor is null or empty; Color.parseColor
            // throws IllegalArgumentException for a string it cannot parse.
            int splashColor = ContextCompat.getColor(context, R.color.colorPrimary);

            String primaryColor = ui.getPrimaryColor();
            if (primaryColor != null && !primaryColor.isEmpty()) {
                splashColor = Color.parseColor(primaryColor);
            }
            String logo = ui.getLogo();
            // The literal "DEFAULT_LOGO", like null, selects the bundled logo instead of a remote
            // load.
            if (logo != null && !logo.equals("DEFAULT_LOGO")) {
                Glide.with(context)
                        .load(logo)
                        .into(ispLogo);
                splashMsgView.setVisibility(GONE);
                ispLogo.setVisibility(VISIBLE);
                defaultLogo.setVisibility(GONE);
            } else {
                splashMsgView.setVisibility(GONE);
                ispLogo.setVisibility(GONE);
                defaultLogo.setVisibility(VISIBLE);
            }
            if (ui.isShowPoweredBy()) {
                // The choice is based on the target splashColor, not on the color currently on
                // screen: a light background gets the white variant and a dark one the dark
                // variant.
                if (DisplayUtils.isLightColor(splashColor)) {
                    poweredByWhiteLogo.setVisibility(VISIBLE);
                    poweredByDarkLogo.setVisibility(GONE);
                } else {
                    poweredByWhiteLogo.setVisibility(GONE);
                    poweredByDarkLogo.setVisibility(VISIBLE);
                }
            } else {
                poweredByWhiteLogo.setVisibility(GONE);
                poweredByDarkLogo.setVisibility(GONE);
            }
            if (ui.getSplashPattern() != null) {

                // Glide loads the bitmap asynchronously. The callback tiles it in both directions
                // and shows the pattern view only once the bitmap is ready.
                Glide.with(this)
                        .asBitmap()
                        .load(ui.getSplashPattern())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
                                drawable.setTileModeX(Shader.TileMode.REPEAT);
                                drawable.setTileModeY(Shader.TileMode.REPEAT);
                                splashPattern.setBackground(drawable);
                                splashPattern.setVisibility(VISIBLE);
                            }
                        });
            } else {
                // Clears both the drawable and the color so that no earlier pattern stays behind.
                splashPattern.setBackground(null);
                splashPattern.setBackgroundColor(0);
                splashPattern.setVisibility(GONE);
            }
            // The fade starts after all the other views have been updated.
            setSplashColor(splashColor);
        }

        // Stored even when null, so a later setMessage(null) resets the splash instead of
        // reapplying an older UI.
        userInterface = ui;
    }

}
