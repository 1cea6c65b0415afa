/*
 * Shows one subscription plan as a pager page. The plan is looked up in PlansCache by the id
 * passed to newInstance, and bindPlan fills the texts, the subscribe button and a grid of the
 * plan's channels on every onResume. Channel groups are flattened into one list of group names and
 * channels, in which names take a full grid row. Scrolling the grid to its end while idle, or
 * tapping the button, opens a price selection bottom sheet for the plan; previewPlan nudges the
 * grid down and back.
 */
package ua.lormelor.lormelor.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.utg.prostotv.mobile.R;

import java.util.ArrayList;

import logging.Logger;

import vod.provider.PlansCache;

import theme.ThemeColors;

import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.plans.ChannelGroup;
import ua.lormelor.common.models.plans.Plan;
import ua.lormelor.lormelor.adapters.PlanChannelsListAdapter;
import ua.lormelor.lormelor.views.AutofitRecyclerView;

public class PlansPagerPageFragment extends Fragment {

    @BindView(R.id.root_view)
    View rootView;

    @BindView(R.id.plan_title)
    TextView planTitle;

    @BindView(R.id.plan_subtitle)
    TextView planSubtitle;

    @BindView(R.id.plan_description)
    TextView planDescription;

    @BindView(R.id.subscribe_button)
    Button subscribeButton;

    @BindView(R.id.channels)
    AutofitRecyclerView channelsList;

    private PlanChannelsListAdapter recyclerviewAdapter;

    private Plan plan;
    /**
     * Kept so showBottomSheetDialog can refuse to open a second sheet while one is still added.
     */
    PriceSelectionBottomSheetFragment bottomSheet;

    /**
     * Kept so bindPlan, which runs on each onResume, can remove the previous listener before
     * adding a new one.
     */
    private RecyclerView.OnScrollListener scrollListener;

    private void scrollChannelsBack() {
        channelsList.smoothScrollBy(0, -300, new AccelerateDecelerateInterpolator());
    }

    /**
     * The plan id is stored in the arguments under "planid", and onCreate reads it back under the same
     * key.
     */
    public static PlansPagerPageFragment newInstance(int planId) {

        PlansPagerPageFragment fragment = new PlansPagerPageFragment();
        Bundle args = new Bundle();
        args.putInt("planid", planId);
        fragment.setArguments(args);

        Logger.log("newInstance");

        return fragment;
    }

    /**
     * Each group contributes its name when it has one, followed by its channels. Example: group A
     * with c1 and c2, then an unnamed group with c3, gives [A, c1, c2, c3].
     */
    private ArrayList<?> flattenGroups(ArrayList<ChannelGroup> groups) {
        ArrayList<Object> flatList = new ArrayList<>();

        for (ChannelGroup group : groups) {

            if (group.getName() != null) {
                flatList.add(group.getName());
            }

            flatList.addAll(group.getChannels());
        }

        return flatList;
    }

    private void bindPlan() {
        if (plan != null) {
            planTitle.setText(plan.getName());
            planSubtitle.setText(plan.getSubtitle());
            planDescription.setText(plan.getDescription());
            subscribeButton.setText(plan.getButton());


            // A plan that cannot be bought gets a disabled grey button and a page faded to 70%
            // alpha.
            if (plan.isCanBuy()) {
                subscribeButton.setEnabled(true);
                subscribeButton.setBackgroundColor(ThemeColors.getColor(getActivity(), R.attr.plans_button_color));
                rootView.setAlpha(1);
            } else {
                subscribeButton.setEnabled(false);
                subscribeButton.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.md_grey_600));
                rootView.setAlpha(0.7f);
            }

            ArrayList<?> flatChannels = flattenGroups(plan.getChannels());

            recyclerviewAdapter = new PlanChannelsListAdapter(getActivity(), flatChannels);
            channelsList.setAdapter(recyclerviewAdapter);

            if (scrollListener != null) {
                channelsList.removeOnScrollListener(scrollListener);
            }

            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    int offset = recyclerView.computeVerticalScrollOffset();
                    int extent = recyclerView.computeVerticalScrollExtent();
                    int range = recyclerView.computeVerticalScrollRange();

                    // Fires when the grid rests at its end, where offset + extent >= range; for
                    // example offset 700, extent 300 and range 1000. Only plans that can be bought
                    // open the sheet.
                    if (offset + extent >= range && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (plan.isCanBuy()) {
                            showBottomSheetDialog();
                        }
                    }
                }
            };
            channelsList.addOnScrollListener(scrollListener);

            setupSpanSizes(flatChannels);
        }
    }

    private void setupSpanSizes(final ArrayList<?> flatChannels) {

        final GridLayoutManager layoutManager = (GridLayoutManager) channelsList.getLayoutManager();

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int i) {
                // Channels take one cell; anything else, such as the group names, takes a whole
                // row.
                if (flatChannels.get(i) instanceof Channel) {
                    return 1;
                } else {
                    return layoutManager.getSpanCount();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("onCreate");

        // Without arguments the id is 0. A plan not found in the cache leaves plan null, which
        // bindPlan skips.
        int planId = getArguments() != null
                ? getArguments().getInt("planid")
                : 0;

        plan = PlansCache.findPlanById(planId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("onCreateView");

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.plans_pager_page, container, false);

        ButterKnife.bind(this, rootView);
        channelsList.setHasFixedSize(true);
        channelsList.setNestedScrollingEnabled(false);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (channelsList != null) {
            channelsList.stopScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.log("onResume");

        bindPlan();
    }

    public void previewPlan() {
        Logger.log("preview! %s", plan != null ? plan.getName() : null);
        if (recyclerviewAdapter != null && channelsList != null) {
            // Scrolls 300px down, then scrollChannelsBack undoes the scroll 800 ms later.
            channelsList.smoothScrollBy(0, 300, new AccelerateDecelerateInterpolator());

            new Handler().postDelayed(this::scrollChannelsBack, 800);
        }
    }

    @OnClick(R.id.subscribe_button)
    public void showBottomSheetDialog() {
        // Returns early while a sheet is still added or when there is no plan.
        if (bottomSheet != null && bottomSheet.isAdded()) {
            return;
        }

        if (plan == null) {
            return;
        }

        Logger.log("showBottomSheetDialog 2: %s", plan);

        bottomSheet = PriceSelectionBottomSheetFragment.newInstance(plan.getId());
        bottomSheet.show(getActivity().getSupportFragmentManager(), "Custom Bottom Sheet");
    }
}
