/*
 * Binds the first onboarding page, a ConstraintLayout root holding five numbered images, a devices
 * image, five numbered texts and an optional guideline. The single inflate method ends in bind,
 * which requires the eleven images and texts in order and throws naming the first absent one. Only
 * the first three texts become fields, but every required view must exist for bind to succeed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.utg.prostotv.mobile.R;

public final class FirstOnboardingBinding {
    private final ConstraintLayout rootView;

    /**
     * Holds the view with id text_1; textTwo and textThree likewise hold text_2 and text_3, so the
     * field names do not match the id names.
     */
    public final TextView textOne;

    public final TextView textTwo;

    public final TextView textThree;

    /**
     * Takes all twelve looked-up views, with guideline possibly null, and keeps the root and the
     * first three texts.
     */
    private FirstOnboardingBinding(ConstraintLayout rootView, Guideline guideline, ImageView image1,
                                   ImageView image2, ImageView image3, ImageView image4,
                                   ImageView image5, ImageView imageDevices, TextView textOne,
                                   TextView textTwo, TextView textThree, TextView text4,
                                   TextView text5) {
        this.rootView = rootView;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Callers without a parent pass null with false; true with a null parent fails at addView with
     * NullPointerException. A non-null parent only lends layout params, since inflation itself
     * never attaches.
     */
    public static FirstOnboardingBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                 boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_first_onboarding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FirstOnboardingBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing id is reported.
        // The guideline is optional and not checked.
        int id;
        missingId: {
            // Looked up before id is first set and never tested, so a missing guideline is passed
            // on as null and can never be the id reported.
            Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);
            // From here on, id tracks the current check. For instance, with image_1 through
            // image_4 present and image_5 absent, id ends at R.id.image_5 and that name is
            // reported.
            id = R.id.image_1;
            ImageView image1 = ViewBindings.findChildViewById(rootView, R.id.image_1);
            if (image1 != null) {
                id = R.id.image_2;
                ImageView image2 = ViewBindings.findChildViewById(rootView, R.id.image_2);
                if (image2 != null) {
                    id = R.id.image_3;
                    ImageView image3 = ViewBindings.findChildViewById(rootView, R.id.image_3);
                    if (image3 != null) {
                        id = R.id.image_4;
                        ImageView image4 = ViewBindings.findChildViewById(rootView, R.id.image_4);
                        if (image4 != null) {
                            id = R.id.image_5;
                            ImageView image5 = ViewBindings.findChildViewById(rootView, R.id.image_5);
                            if (image5 != null) {
                                id = R.id.image_devices;
                                ImageView imageDevices = ViewBindings.findChildViewById(rootView, R.id.image_devices);
                                if (imageDevices != null) {
                                    id = R.id.text_1;
                                    // The text_1 view lands in textOne; the numbered ids map to
                                    // word-named locals and fields for the first three texts only.
                                    TextView textOne = ViewBindings.findChildViewById(rootView, R.id.text_1);
                                    if (textOne != null) {
                                        id = R.id.text_2;
                                        TextView textTwo = ViewBindings.findChildViewById(rootView, R.id.text_2);
                                        if (textTwo != null) {
                                            id = R.id.text_3;
                                            TextView textThree = ViewBindings.findChildViewById(rootView, R.id.text_3);
                                            if (textThree != null) {
                                                id = R.id.text_4;
                                                TextView text4 = ViewBindings.findChildViewById(rootView, R.id.text_4);
                                                if (text4 != null) {
                                                    id = R.id.text_5;
                                                    TextView text5 = ViewBindings.findChildViewById(rootView, R.id.text_5);
                                                    if (text5 != null) {
                                                        // Reached only after all eleven required lookups
                                                        // succeeded; the ConstraintLayout cast is the last
                                                        // check.
                                                        return new FirstOnboardingBinding((ConstraintLayout) rootView, guideline, image1, image2, image3, image4, image5, imageDevices, textOne, textTwo, textThree, text4, text5);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // Runs only on a null lookup; getResourceName throws Resources.NotFoundException if id is
        // unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
