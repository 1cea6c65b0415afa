/*
 * Shows the channel list of the current category in a RecyclerView, with a header row at position
 * 0 and a footer after the last channel, and keeps it in step with app broadcasts. onCreateView
 * binds the views and wires the up button and swipe refresh. onActivityCreated builds the
 * MainListAdapter through reloadChannels and registers channelReceiver, which onDestroyView
 * unregisters before dropping the adapter. The adapter field is the shared state: while it is
 * null, updateList rebuilds everything in setupAdapter; otherwise it swaps in the fresh channel
 * list and recomputes span sizes. Clicks from the adapter are forwarded to MainActivity for
 * playback, favorites and category changes.
 */
package ua.lormelor.lormelor.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.utg.prostotv.mobile.R;

import decorators.CategoryDecorator;
import decorators.ChannelViewDecorator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import vod.provider.ChannelManager;

import touch.ItemTouchCallback;

import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.ChannelCategory;
import ua.lormelor.common.models.TopBanner;
import ua.lormelor.lormelor.GridLayoutManager;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.adapters.ChannelCategoryAdapter;
import ua.lormelor.lormelor.adapters.MainListAdapter;
import ua.lormelor.lormelor.views.OnlyVerticalSwipeRefreshLayout;

import app.network.DisplayUtils;

public class MainListFragment extends ActivityAwareFragment implements MainListAdapter.ChannelActionListener, MainListAdapter.ListChangeListener {

    @BindView(R.id.list)
    RecyclerView listView;

    @BindView(R.id.swipe_refresh_layout)
    OnlyVerticalSwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.button_up)
    ImageView buttonUp;

    /**
     * Pause length after which onResume scrolls back to the top; three minutes is 180000 ms.
     */
    private static final long REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(3);

    /**
     * Null until setupAdapter runs, and null again after onDestroyView or a UserChanged broadcast;
     * most methods check it and do nothing while it is null.
     */
    MainListAdapter adapter;
    /**
     * Kept together with touchHelper so setupAdapter can detach the previous helper before
     * attaching a new one.
     */
    private ItemTouchCallback touchHelperCallback;
    private ItemTouchHelper touchHelper;

    /**
     * Wall-clock time of the last onPause; 0 means the fragment has not paused yet, which
     * refreshIfStale treats as not stale.
     */
    private long lastPausedAt = 0;

    /**
     * Held so that a channel chosen before the adapter exists is still applied when setupAdapter
     * creates it.
     */
    Channel preselectedChannel;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Insets are handled through a listener so the up button's margin follows the system bars
        // each time they change.
        ViewCompat.setOnApplyWindowInsetsListener(view, this::applyWindowInsets);
    }

    /**
     * Sets the up button's bottom margin to the system-bar bottom inset plus 16dp: for example, a
     * 48px bar at density 2 gives 48 + 32 = 80px. The insets are returned unconsumed so child
     * views still receive them.
     */
    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) buttonUp.getLayoutParams();
        marginLayoutParams.bottomMargin = insets.bottom + DisplayUtils.dpToPx(requireContext(), 16);
        buttonUp.setLayoutParams(marginLayoutParams);

        return windowInsets;
    }

    private void onButtonUpClick(View view) {
        listView.smoothScrollToPosition(0);
    }

    private void onSwipeRefresh() {
        // need to stop the refresh immediately
        swipeRefreshLayout.setRefreshing(false);
        // The actual reload is left to the activity, which refreshes its fragments.
        getMainActivity().refreshFragments();
    }

    /**
     * Builds a new adapter from getChannels and attaches it to the list. When getChannels returns
     * null nothing is created and adapter stays null, so the next updateList tries again.
     */
    private void setupAdapter() {

        ArrayList<Channel> list = getChannels();

        if (list == null) return;

        ChannelCategoryAdapter.OnCategoryClickListener categoryClickListener = new ChannelCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategorySelected(ChannelCategory category) {
                // The category is looked up again by id so the activity receives the
                // ChannelManager's instance; an id the manager does not know is ignored.
                ChannelCategory cat = ChannelManager.getCategoryById(category.getId());
                if (cat != null) {
                    Logger.log("Category clicked");
                    ((MainActivity) requireActivity()).selectCategory(cat);
                }
            }
        };

        // This fragment acts as both the channel action listener and the list change listener.
        adapter = new MainListAdapter(getActivity(), getChildFragmentManager(), this, categoryClickListener, this);
        adapter.setCategoryDecorator(new CategoryDecorator());
        adapter.setChannelViewDecorator(new ChannelViewDecorator());
        adapter.setChannels(list);
        // Runs after the adapter field is set, because updateCategory does nothing while the
        // adapter is null.
        updateCategory();

        // Set the adapter
        listView.setAdapter(adapter);

        if (preselectedChannel != null) {
            adapter.setSelectedChannel(preselectedChannel);
        }

        setupSpanSizes(list);

        // Detaching a helper left from an earlier build keeps only one ItemTouchHelper on the
        // list.
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
        }
        touchHelperCallback = new ItemTouchCallback(adapter);
        touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(listView);
    }

    /**
     * Full refresh that also scrolls to the top.
     */
    private void reloadChannels() {
        updateList(true);
    }

    /**
     * When the list or the adapter is missing, this falls back to setupAdapter and returns, so
     * scrollTop has no effect on that first build.
     */
    private void updateList(boolean scrollTop) {

        if (listView == null || adapter == null) {
            setupAdapter();
            return;
        }

        ArrayList<Channel> list = getChannels();

        if (list == null) return;


        // notifyDataSetChanged makes every row rebind. Span sizes are rebuilt because the footer
        // position depends on the channel count.
        adapter.setChannels(list);
        adapter.notifyDataSetChanged();
        setupSpanSizes(list);

        if (scrollTop) {
            // Posted so the jump happens after the list has processed the data change.
            listView.post(this::scrollListToTop);
        }
    }

    private void scrollListToTop() {
        listView.scrollToPosition(0);
    }

    private void refreshIfStale() {
        // Example: a pause of 200000 ms exceeds 180000, so resetToTop runs; a 60000 ms pause does
        // nothing.
        if (lastPausedAt > 0 && System.currentTimeMillis() - lastPausedAt > REFRESH_INTERVAL) {
            resetToTop();
        }
    }

    /**
     * Finds the row of a channel by comparing ids with ==, then removes only that row with item
     * animations instead of rebinding the whole list. Nothing happens when the id is not in the
     * adapter.
     */
    private void removeChannelFromList(Channel channel) {

        if (adapter == null) return;

        // Stays -1 when the channel is not found, which skips the removal below.
        int updatePos = -1;
        List<Channel> list = adapter.getChannels();
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof Channel && ((Channel) o).getId() == channel.getId()) {
                updatePos = i + 1; // +1 because of header
                break;
            }
        }

        Logger.log("removeChannel: %s, %s", channel, updatePos);

        if (updatePos > -1) {
            adapter.removeChannel(channel);
            adapter.notifyItemRemoved(updatePos);
            adapter.notifyItemRangeChanged(updatePos, 1);
        }
    }

    /**
     * Detaches the header through the adapter, then jumps to the first row without animation.
     */
    private void resetToTop() {
        if (adapter != null) {
            adapter.onHeaderDetached();
        }
        listView.scrollToPosition(0);
    }

    private void setupListeners() {
        buttonUp.setOnClickListener(this::onButtonUpClick);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // The cast requires the list's layout manager to be a LinearLayoutManager or a
                // subclass of it.
                LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }

                int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                // The button shows once the first fully visible row is past the header. A value of
                // 0, or -1 when no row is fully visible, hides it.
                if (firstCompletelyVisibleItemPosition > 0) {
                    buttonUp.setVisibility(View.VISIBLE);
                } else {
                    buttonUp.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
    }

    /**
     * Example: with 10 channels and 3 spans, positions 0 and 11 take three spans each and
     * positions 1 to 10 take one each.
     */
    private void setupSpanSizes(final ArrayList<Channel> channels) {

        // The lookup captures this list, so it must be set again whenever the channel list
        // changes.
        final GridLayoutManager layoutManager = (GridLayoutManager) listView.getLayoutManager();

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int i) {
                // Header and footer takes up full width
                if (i == 0 || i == channels.size() + 1) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
    }

    private void updateTopChannels() {
        if (adapter != null) {
            Logger.log("updateListHeaderTopChannels");
            adapter.updateHeaderTopChannels();
        }
    }

    private void updateTopBanners() {
        if (adapter != null) {
            adapter.refreshHeaderPrograms();
        }
    }

    /**
     * Pushes the activity's current category into the adapter; nothing happens outside
     * MainActivity or before the adapter exists.
     */
    private void updateCategory() {
        if (getActivity() instanceof MainActivity) {

            MainActivity activity = (MainActivity) getActivity();
            ChannelCategory currentCategory = activity.getCurrentCategory();

            if (adapter != null) {
                adapter.updateCategory(currentCategory);
            }
        }
    }

    /**
     * Dispatches on the action string. Each case must match an action added to the filter in
     * onActivityCreated.
     */
    private BroadcastReceiver channelReceiver = new BroadcastReceiver() {
        // Smooth scroll used by the delayed step of the category-change case.
        private void scrollToTop() {
            listView.smoothScrollToPosition(0);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "android.intent.action.TIME_TICK":
                    Logger.log("ACTION_TIME_TICK");
                    // A minute tick refreshes rows in place, or reloads the whole list if the
                    // channel count changed.
                    refreshChannelsOnTick();
                    break;

                case "li.prostotv.Broadcast.ChannelsUpdated":
                    Logger.log("CHANNELS_UPDATED");
                    // The reload comes first so the category and header-category updates reach the
                    // adapter that reloadChannels may have just built.
                    reloadChannels();
                    updateCategory();

                    if (adapter != null) {
                        adapter.refreshHeaderCategory();
                    }

                    break;

                case "li.prostotv.Broadcast.UserChanged":
                    // No rebuild happens here; the null adapter makes the next updateList call
                    // build a new one in setupAdapter.
                    adapter = null; // destroy list, it'll be re-created
                    break;

                case "li.prostotv.Broadcast.TopBannersUpdated":
                    Logger.log("TOP_BANNERS_UPDATED");
                    updateTopBanners();
                    break;

                case "li.prostotv.Broadcast.TopChannelsUpdated":
                    Logger.log("TOP_CHANNELS_UPDATED");
                    updateTopChannels();
                    break;

                case "li.mytv.MainActivity.Broadcast.CurrentCategoryChanged":
                    Logger.log("EVENT_CURRENT_CATEGORY_CHANGED");
                    // The list is refreshed without jumping. The smooth scroll to the top follows
                    // 300 ms later, on a Handler bound to the thread running onReceive.
                    updateList(false);
                    updateCategory();

                    Handler handler = new Handler();
                    handler.postDelayed(this::scrollToTop, 300);
                    break;

                case "li.prostotv.Broadcast.LiteProgramUpdated":
                    Logger.log("LITE_PROGRAMS_UPDATED");
                    refreshChannelsOnTick();
                    break;

                case "li.prostotv.Broadcast.ChannelAddedToFavorites":
                    // In that category the whole list is reloaded so the added channel appears;
                    // elsewhere only the count is checked and the rows are refreshed.
                    if (isFavoritesCategory()) {
                        reloadChannels();
                    } else {
                        refreshChannelsOnTick();
                    }
                    break;

                case "li.prostotv.Broadcast.ChannelRemovedFromFavorites":
                    if (isFavoritesCategory()) {
                        int channelId = intent.getIntExtra("li.prostotv.Broadcast.Extra.ChannelID", -1);
                        Channel channel = ChannelManager.getChannelById(channelId);
                        // Only the removed row is animated out. Span sizes are set again from a
                        // fresh list because the footer moves up: 5 channels put the footer at 6,
                        // and 4 channels put it at 5.
                        removeChannelFromList(channel);
                        ArrayList<Channel> list = getChannels();
                        setupSpanSizes(list);
                    } else {
                        refreshChannelsOnTick();
                    }

                    break;
            }
        }
    };

    /**
     * Returns true only when the activity exists and its current category has id 90002.
     */
    private boolean isFavoritesCategory() {
        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return false;
        }

        ChannelCategory currentCategory = ((MainActivity) activity).getCurrentCategory();

        if (currentCategory != null && currentCategory.getId() == 90002) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stored as well as applied so setupAdapter can apply it again when the adapter is rebuilt.
     */
    public void setPreselectedChannel(Channel preselectedChannel) {
        this.preselectedChannel = preselectedChannel;

        if (adapter != null) {
            adapter.setSelectedChannel(preselectedChannel);
        }
    }

    public void clearPreselectedChannel() {
        preselectedChannel = null;

        if (adapter != null) {
            adapter.clearSelectedChannel();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is still null at this point, so this call builds it in setupAdapter before
        // the receiver starts delivering updates.
        reloadChannels();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction("li.prostotv.Broadcast.ChannelsUpdated");
        intentFilter.addAction("li.prostotv.Broadcast.TopBannersUpdated");
        intentFilter.addAction("li.prostotv.Broadcast.TopChannelsUpdated");
        intentFilter.addAction("li.prostotv.Broadcast.LiteProgramUpdated");
        intentFilter.addAction("li.prostotv.Broadcast.ChannelAddedToFavorites");
        intentFilter.addAction("li.prostotv.Broadcast.ChannelRemovedFromFavorites");
        intentFilter.addAction("li.mytv.MainActivity.Broadcast.CurrentCategoryChanged");

        intentFilter.addAction("li.prostotv.Broadcast.UserChanged");

        // Registered on the activity, and onDestroyView unregisters it from that activity, so the two must
        // stay paired.
        getActivity().registerReceiver(channelReceiver, intentFilter);
    }

    /**
     * Both banner methods only forward to the adapter's header and do nothing while the adapter is
     * null.
     */
    public void pauseBanners() {
        if (adapter != null) {
            adapter.refreshHeaderEpg();
        }
    }

    public void resumeBanners() {
        if (adapter != null) {
            adapter.refreshHeaderPrograms();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_list, container, false);
        // Fills the @BindView fields through the generated binding class; they must be set before
        // the setup calls below.
        ButterKnife.bind(this, view);

        listView.setHasFixedSize(false);
        listView.setNestedScrollingEnabled(false);
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);

        // Only listeners are wired here; the adapter is built later, in onActivityCreated.
        setupSwipeRefresh();
        setupListeners();

        return view;
    }

    /**
     * Example: the adapter holds 20 channels and getChannels now returns 21, so the list is
     * reloaded and scrolled to the top; with 20 again, only the visible rows are refreshed.
     * Nothing happens while the adapter or the fresh list is null.
     */
    public void refreshChannelsOnTick() {
        ArrayList<Channel> list = getChannels();

        if (adapter != null && list != null) {
            // if channels count changed, resetup
            if (adapter.getChannels() == null || adapter.getChannels().size() != list.size()) {
                reloadChannels();
            } else {
                adapter.refreshHolders();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(channelReceiver);
        // The header is detached and the adapter dropped, so a recreated view starts again from
        // setupAdapter.
        if (adapter != null) {
            adapter.onHeaderDetached();
        }
        listView.setAdapter(null);
        adapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by refreshIfStale on the next onResume.
        lastPausedAt = System.currentTimeMillis();
    }

    @Override
    public void onChannelClick(Channel channel) {

        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();

            // Plain list clicks clear the top-category flag, while onTopChannelClick sets it.
            mainActivity.setTopCategoryPlaying(false);
            mainActivity.checkAndPlayChannel(channel);
        }
    }

    // update saved favorites
    @Override
    public void onListChanged() {
        if (adapter != null) {
            List<Channel> list = adapter.getChannels();
            // Saves the adapter's current channel order as the favorites order, then asks the
            // activity to refresh the area below the player.
            ChannelManager.saveFavoritesOrder(getActivity(), list);
            getMainActivity().refreshBelowPlayer();
        }
    }

    @Override
    public void onFavoriteClick(Channel channel) {
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.toggleFavorite(channel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshChannelsOnTick();
        updateTopBanners();
        updateTopChannels();
        // Runs last, so after a long pause the jump to the top comes after the list and header
        // have been refreshed.
        refreshIfStale();
    }

    @Override
    public void onBannerClick(TopBanner topBanner) {

        Logger.log("onTopBannerClick");

        if (!(getActivity() instanceof MainActivity) || topBanner == null) return;

        MainActivity mainActivity = (MainActivity) getActivity();

        mainActivity.logTopBannerSelected(topBanner);

        // Type 2 or a positive channel id plays that channel after switching to the all-channels
        // category; an id with no matching channel does nothing. Otherwise a non-empty action is
        // opened as a VIEW URI: type 0 starts an activity for it, and any other type goes to
        // handleDeepLink. Example: type 1, channel id 0 and a non-empty action take the deep-link
        // path.
        if (topBanner.getType() == 2 || topBanner.getChannelId() > 0) {
            Channel channel = ChannelManager.getChannelById(topBanner.getChannelId());

            if (channel != null) {
                mainActivity.selectCategory(ChannelManager.getAllChannelsCategory(requireActivity()));
                mainActivity.checkAndPlayChannel(channel);
            }
        } else {
            if (topBanner.getAction() != null && topBanner.getAction().length() > 0) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(topBanner.getAction()));

                if (topBanner.getType() == 0) {
                    mainActivity.startActivity(i);
                } else {
                    mainActivity.handleDeepLink(i);
                }
            }
        }
    }

    @Override
    public void onTopChannelClick(Channel channel) {

        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();

            // A null channel is ignored.
            if (channel == null) return;

            activity.setTopCategoryPlaying(true);
            activity.checkAndPlayChannel(channel);
            activity.logContentSelected(channel);
        }
    }
}
