package ua.lormelor.lormelor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import binding.BoundClickListener;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.AutofitRecyclerView;

/**
 * Binds the page's views by id and sends subscribe_button clicks to showBottomSheetDialog.
 */
public class PlansPagerPageFragment_ViewBinding implements Unbinder {
    public PlansPagerPageFragment_ViewBinding(PlansPagerPageFragment target, View source) {
        target.rootView = binding.ViewFinder.findView(source, R.id.root_view, "field 'rootView'");
        target.planTitle = binding.ViewFinder.findViewAsType(source, R.id.plan_title, "field 'planTitle'", TextView.class);
        target.planSubtitle = binding.ViewFinder.findViewAsType(source, R.id.plan_subtitle, "field 'planSubtitle'", TextView.class);
        target.planDescription = binding.ViewFinder.findViewAsType(source, R.id.plan_description, "field 'planDescription'", TextView.class);

        // One lookup serves both the field and the click listener, so the view found under
        // subscribe_button must be a Button.
        View view2 = binding.ViewFinder.findView(source, R.id.subscribe_button, "field 'subscribeButton' and method 'showBottomSheetDialog'");
        target.subscribeButton = binding.ViewFinder.castView(view2, R.id.subscribe_button, "field 'subscribeButton'", Button.class);
        view2.setOnClickListener(new BoundClickListener() {
            @Override
            public void onViewClick(View view) {
                target.showBottomSheetDialog();
            }
        });

        target.channelsList = binding.ViewFinder.findViewAsType(source, R.id.channels, "field 'channelsList'", AutofitRecyclerView.class);
    }
}
