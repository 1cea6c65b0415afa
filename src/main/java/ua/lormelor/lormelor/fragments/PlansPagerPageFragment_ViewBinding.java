/*
 * Binding class for PlansPagerPageFragment. The root view and the subscribe button are required
 * lookups, while the three texts and the channel grid are optional and may be left null. The
 * subscribe button is also wired to showBottomSheetDialog through ButterKnife's
 * DebouncingOnClickListener, which ignores clicks that follow in quick succession. unbind does
 * nothing, so the views and the click listener stay attached.
 */
package ua.lormelor.lormelor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.AutofitRecyclerView;

public class PlansPagerPageFragment_ViewBinding implements Unbinder {
    public PlansPagerPageFragment_ViewBinding(PlansPagerPageFragment target, View source) {
        target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
        target.planTitle = Utils.findOptionalViewAsType(source, R.id.plan_title, "field 'planTitle'", TextView.class);
        target.planSubtitle = Utils.findOptionalViewAsType(source, R.id.plan_subtitle, "field 'planSubtitle'", TextView.class);
        target.planDescription = Utils.findOptionalViewAsType(source, R.id.plan_description, "field 'planDescription'", TextView.class);

        // One lookup serves both the field and the click binding.
        View view2 = Utils.findRequiredView(source, R.id.subscribe_button, "field 'subscribeButton' and method 'showBottomSheetDialog'");
        target.subscribeButton = Utils.castView(view2, R.id.subscribe_button, "field 'subscribeButton'", Button.class);
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.showBottomSheetDialog();
            }
        });

        target.channelsList = Utils.findOptionalViewAsType(source, R.id.channels, "field 'channelsList'", AutofitRecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
