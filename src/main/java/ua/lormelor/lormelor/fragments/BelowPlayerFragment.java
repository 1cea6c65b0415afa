/*
 * Drives the area below the player: a horizontal channel strip and a tabbed, per-day programme
 * pager for the selected channel. setChannel clears the pager and, when time settings pass,
 * schedules a programme request 500 ms later. ProgramsProvider then calls onDateRange, which
 * builds the day tabs once per channel, and onPrograms or onError, which switch among the empty,
 * locked and programme views. A receiver registered in onResume and removed in onPause reloads the
 * strip on channel, category and favourites changes, and refreshes programmes on each minute tick.
 */
package ua.lormelor.lormelor.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.utg.prostotv.mobile.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import logging.Logger;

import app.network.DisplayUtils;
import app.network.Util;

import vod.provider.ChannelManager;
import vod.provider.IspManager;
import vod.provider.ProgramsProvider;

import com.bumptech.glide.Glide;

import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.ChannelCategory;
import ua.lormelor.common.models.Program;
import ua.lormelor.common.models.TopBanner;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.adapters.AllChannelsHorizontalListAdapter;
import ua.lormelor.lormelor.adapters.CenterLayoutManager;
import ua.lormelor.lormelor.adapters.FullProgramsPagerAdapter;
import ua.lormelor.lormelor.adapters.MainListAdapter;

public class BelowPlayerFragment extends ActivityAwareFragment implements ProgramsProvider.ProgramsCallback, MainListAdapter.ChannelActionListener
{
    @BindView(R.id.program_pager)
    ViewPager programPagerView;

    @BindView(R.id.tab_layout)
    TabLayout tabView;

    @BindView(R.id.channels)
    RecyclerView channelsView;

    @BindView(R.id.empty)
    View emptyView;

    @BindView(R.id.locked)
    View lockedView;

    @BindView(R.id.epg_not_allowed)
    View epgNotAllowedView;

    @BindView(R.id.epg_root)
    View epgRootView;

    /**
     * Set in setupChannelsView before any channel adapter exists, so the scroll helpers, which run
     * only with an adapter, can rely on it.
     */
    private LinearLayoutManager layoutManager;

    private Channel channel;
    private AllChannelsHorizontalListAdapter channelsAdapter;
    private FullProgramsPagerAdapter programsAdapter;

    /**
     * Id of the channel whose day tabs are built; onDateRange skips rebuilding when it matches,
     * and resetProgramView sets it to 0 to force the next rebuild.
     */
    private int loadedChannelId = -1;
    private ArrayList<Program> programs;
    /**
     * Pager index of the today tab (key 0), computed in updateProgramPager as the negated
     * daysBefore.
     */
    private int todayPosition = 0;

    /**
     * Runs the delayed programme request; updateProgramVisibility clears it first so only the
     * latest channel switch fires a request.
     */
    private Handler handler = new Handler();

    private void setupChannelsView()
    {
        // Stays hidden until reloadChannels finds at least one channel.
        channelsView.setVisibility(View.GONE);

        layoutManager = new CenterLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        channelsView.setLayoutManager(layoutManager);

        reloadChannels();
    }

    public void reloadChannels()
    {
        // A null or empty list hides the strip. Otherwise a new adapter is built on each reload
        // and marked with the current channel before being attached.
        ArrayList<Channel> channels = getChannelsForCategory();

        if (channels != null && channels.size() > 0)
        {
            channelsAdapter = new AllChannelsHorizontalListAdapter(getActivity(), channels, this);
            if (channel != null)
            {
                channelsAdapter.setSelectedChannel(channel);
            }
            channelsView.setAdapter(channelsAdapter);
            channelsView.setVisibility(View.VISIBLE);
            if (channel != null)
            {
                scrollToSelectedChannel();
            }
        } else
        {
            channelsView.setVisibility(View.GONE);
        }
    }

    private ArrayList<Channel> getChannelsForCategory()
    {
        // Inside MainActivity the strip follows the selected category; any other host shows every
        // channel.
        if (getActivity() instanceof MainActivity)
        {
            return ChannelManager.getChannelsOfCategory(getChannelCategory(), getActivity());
        } else
        {
            return ChannelManager.getAllChannels();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Hides the EPG and not-allowed views so nothing shows before data arrives. A channel set
        // before the views existed is applied again afterwards, so its reset and request run with
        // the views bound.
        hideProgram();
        hideNotAllowedView();
        // Glide.get initialises Glide's singleton on its first call; the returned instance is not
        // needed here.
        Glide.get(getActivity());

        setupChannelsView();

        if (channel != null)
        {
            setChannel(channel);
        }
    }

    public void scrollToChannelInList()
    {
        if (channelsAdapter == null) return;

        // The scroll is posted so it runs after the next layout pass, when channelsView has a real
        // width to centre against.
        final int position = channelsAdapter.indexOfChannel(channel);
        channelsView.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollChannelToCenter(position);
            }
        });
    }

    public void setProgramPage()
    {
        // Returns to the today tab computed by updateProgramPager.
        programPagerView.setCurrentItem(todayPosition);
    }

    public void setChannel(Channel channel)
    {
        this.channel = channel;

        Logger.log("setChannel %s", channel.getName());

        if (this.channel == null)
        {
            return;
        }

        // The old channel's tabs are cleared and the EPG hidden before a new request is scheduled,
        // so the previous channel's pages do not show under the new one.
        resetProgramView();
        hideProgram();

        updateProgramVisibility();
        if (channelsAdapter != null)
        {
            channelsAdapter.setSelectedChannel(channel);
            scrollToSelectedChannel();
        }
    }

    public void setProgram(Program program)
    {
        // If the pager adapter does not exist yet, the call retries itself every 2 seconds through
        // setProgramDelayed until it does.
        if (programsAdapter != null)
        {
            programsAdapter.updateProgram(program);
        } else
        {
            new Handler(Looper.getMainLooper()).postDelayed(() -> setProgramDelayed(program), 2000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_below_player, container, false);

        // ButterKnife fills the @BindView fields through BelowPlayerFragment_ViewBinding, so every
        // view field is set before onActivityCreated uses it.
        ButterKnife.bind(this, root);

        return root;
    }

    @Override
    public void onFavoriteClick(Channel channel)
    {

    }

    public void setPage(int key)
    {
        Logger.log("setPage: key %s", key);

        // key is an offset from the current tab, not an absolute index: on tab 3 a key of -1 moves
        // to tab 2.
        programPagerView.setCurrentItem(programPagerView.getCurrentItem() + key);
    }

    public void setPanelState(int key)
    {
        setPage(key);
    }

    public void notifyChannelsChanged()
    {
        if (channelsAdapter != null)
        {
            channelsAdapter.refreshViewHolders();
        }
    }

    public void refreshContent()
    {
        notifyChannelsChanged();
    }

    public void reload()
    {
        reloadPrograms();
    }

    public void onPortrait()
    {
        scrollToChannelInList();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.unregisterReceiver(channelsUpdateReceiver);
        }
    }

    @Override
    public void onChannelClick(Channel channel)
    {
        // Playback is handed to MainActivity; in any other host a click does nothing.
        if (getActivity() instanceof MainActivity)
        {
            ((MainActivity) getActivity()).checkAndPlayChannel(channel);
        }
    }

    @Override
    public void onBannerClick(TopBanner topBanner)
    {
    }

    @Override
    public void onTopChannelClick(Channel channel)
    {
    }

    private final Runnable refreshProgramsTask = new Runnable()
    {
        @Override
        public void run()
        {
            requestPrograms();
        }
    };

    @Override
    public void onDateRange(int key, Date first, Date last)
    {
        // Tabs are built only for an available channel; a locked one keeps the empty pager left by
        // resetProgramView.
        if (channel.isAvailable())
        {
            updateProgramPager(first, last);
        }
    }

    @Override
    public void onPrograms(int forChannel, int key, List<? extends Program> ePrograms)
    {
        // Only requests made with key 0 are handled; both request paths in this fragment pass 0.
        if (key != 0)
        {
            return;
        }

        Logger.log("onPrograms: forChannel %s, programs %s, key %s", forChannel, ePrograms.size(), key);

        // Drops responses for a channel that is no longer the selected one.
        if (forChannel != channel.getId())
        {
            return;
        }
        // the player takes its current programme from these (PlayerFragment's receiver)
        requireContext().sendBroadcast(new Intent("li.prostotv.Broadcast.FullProgramsUpdated")
                .putExtra("li.prostotv.Broadcast.Extra.ChannelID", forChannel));

        if (channel.isAvailable())
        {
            // Copied into a fresh list; an empty result shows the empty view instead of blank
            // tabs.
            programs = new ArrayList<>(ePrograms);
            hideLockedView();
            if (programs.isEmpty())
            {
                showEmptyView();
                hideProgram();
            } else
            {
                hideEmptyView();
                showProgram();
            }
        } else
        {
            // A locked channel hides the EPG whatever the provider returned.
            showLockedView();
            hideProgram();
        }
    }

    private BroadcastReceiver channelsUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action == null)
            {
                return;
            }

            Activity activity = getActivity();
            if (activity == null)
            {
                return;
            }

            // Actions are first mapped to a type number, then dispatched. FullProgramsUpdated maps
            // to 6, which no case below handles, so this fragment takes no action on its own
            // broadcast.
            int type = -1;

            switch (action)
            {
                case "li.prostotv.Broadcast.ChannelsUpdated":
                    type = 0;
                    break;
                case "li.mytv.MainActivity.Broadcast.CurrentCategoryChanged":
                    type = 1;
                    break;
                case "li.prostotv.Broadcast.FavoritesChannelsOrderChanged":
                    type = 2;
                    break;
                case Intent.ACTION_TIME_TICK:
                    type = 3;
                    break;
                case "li.prostotv.Broadcast.ChannelAddedToFavorites":
                    type = 4;
                    break;
                case "li.prostotv.Broadcast.ChannelRemovedFromFavorites":
                    type = 5;
                    break;
                case "li.prostotv.Broadcast.FullProgramsUpdated":
                    type = 6;
                    break;
            }

            switch (type)
            {
                case 0:
                case 1:
                case 2:
                    reloadChannels();
                    break;
                // ACTION_TIME_TICK arrives each minute, so availability and programmes are
                // refreshed as time moves on.
                case 3:
                    updateLockedState();
                    reloadPrograms();
                    break;
                case 4:
                    // Favourite additions and removals touch the strip only while it shows the
                    // favourites category.
                    ChannelCategory current = getChannelCategory();
                    if (current == null || !current.equals(ChannelManager.getFavoriteChannelsCategory(activity)))
                    {
                        break;
                    }
                    int id = intent.getIntExtra("li.prostotv.Broadcast.Extra.ChannelID", -1);
                    Channel channel = ChannelManager.getChannelById(id);
                    // updateChannel finds where the added channel now sits in the refreshed list
                    // and announces a single insertion there.
                    updateChannel(channel);
                    break;
                case 5:
                    ChannelCategory removedCategory = getChannelCategory();
                    if (removedCategory == null || !removedCategory.equals(ChannelManager.getFavoriteChannelsCategory(activity)))
                    {
                        break;
                    }
                    int removedId = intent.getIntExtra("li.prostotv.Broadcast.Extra.ChannelID", -1);
                    Channel removedChannel = ChannelManager.getChannelById(removedId);
                    updateChannelInList(removedChannel);
                    break;
            }
        }
    };

    private void updateChannelInList(Channel channel)
    {
        if (channelsAdapter != null)
        {
            // The index is found before removal because notifyItemRemoved needs the channel's old
            // position.
            int index = -1;
            List<Channel> channels = channelsAdapter.getChannels();
            for (int i = 0; i < channels.size(); i++)
            {
                Channel c = channels.get(i);
                if (c.getId() == channel.getId())
                {
                    index = i;
                    break;
                }
            }

            if (index > -1)
            {
                channelsAdapter.removeChannel(channel);
                channelsAdapter.notifyItemRemoved(index);
            }
        }
    }

    private void updateChannel(Channel channel)
    {
        if (channelsAdapter != null)
        {
            // The full current list is fetched again so the adapter matches the new favourites
            // contents and order.
            List<Channel> channels = getChannels();
            if (channels == null)
            {
                return;
            }

            int index = -1;
            for (int i = 0; i < channels.size(); i++)
            {
                Channel c = channels.get(i);
                if (c.getId() == channel.getId())
                {
                    index = i;
                    break;
                }
            }

            if (index > -1)
            {
                channelsAdapter.setChannels(channels);
                channelsAdapter.notifyItemInserted(index);
            }

            // Reselects this.channel, the selected channel, not the added one passed in.
            channelsAdapter.setSelectedChannel(this.channel);
            scrollToSelectedChannel();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Covers every action the receiver switches on; ACTION_TIME_TICK is delivered only to
        // receivers registered in code like this one.
        IntentFilter filter = new IntentFilter();
        filter.addAction("li.prostotv.Broadcast.ChannelsUpdated");
        filter.addAction("li.prostotv.Broadcast.ChannelAddedToFavorites");
        filter.addAction("li.prostotv.Broadcast.ChannelRemovedFromFavorites");
        filter.addAction("li.prostotv.Broadcast.FavoritesChannelsOrderChanged");
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("li.mytv.MainActivity.Broadcast.CurrentCategoryChanged");
        filter.addAction("li.prostotv.Broadcast.FullProgramsUpdated");

        Activity activity = getActivity();
        if (activity != null)
        {
            activity.registerReceiver(channelsUpdateReceiver, filter);
        }
    }

    private void updateProgramPager(Date first, Date last)
    {
        if (channel == null)
        {
            return;
        }

        Logger.log("updateProgramPager first %s last %s", first, last);

        // Tabs are built once per channel; later date-range callbacks for the same channel keep
        // the existing pager and its current tab.
        if (loadedChannelId == channel.getId())
        {
            return;
        }

        Logger.log("updateProgramsPager");

        LinkedHashMap<Integer, String> titles = new LinkedHashMap<>();

        // Base time for the relative labels of days more than two away.
        final long msDate = new Date().getTime();

        String two_days_before = getString(R.string.date_diff_2days_before);
        String yesterday = getString(R.string.date_diff_yesterday);
        String today = getString(R.string.date_diff_today);
        String tomorrow = getString(R.string.date_diff_tomorrow);
        String two_days_after = getString(R.string.date_diff_2days_after);

        Date now = new Date();

        // Offsets in days from now: with daysBefore -3 and daysAfter 2, the loop makes keys -3..2,
        // labels -2..2 from string resources, and -3 through DateUtils.
        int daysBefore = Util.daysBetween(now, first);
        int daysAfter = Util.daysBetween(now, last);

        Logger.log("daysBefore %s; daysAfter %s", daysBefore, daysAfter);

        for (int i = daysBefore; i <= daysAfter; i++)
        {
            String title;

            switch (i)
            {
                case -2:
                    title = two_days_before;
                    break;
                case -1:
                    title = yesterday;
                    break;
                case 0:
                    title = today;
                    break;
                case 1:
                    title = tomorrow;
                    break;
                case 2:
                    title = two_days_after;
                    break;
                default:
                    // The label is an abbreviated relative span, in whole days, from a date i days
                    // away from now.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, i);
                    title = DateUtils.getRelativeTimeSpanString(c.getTimeInMillis(), msDate, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            }

            titles.put(i, title);
        }

        // A fresh adapter replaces the empty one from resetProgramView, and the tab layout is
        // relinked so its tabs follow the new titles.
        programsAdapter = new FullProgramsPagerAdapter(getChildFragmentManager(), titles);

        programPagerView.setAdapter(programsAdapter);

        tabView.setupWithViewPager(programPagerView);

        // In the example above this gives 3, the position of key 0.
        todayPosition = daysBefore * -1;

        programPagerView.setCurrentItem(todayPosition);

        loadedChannelId = channel.getId();
    }

    private void requestPrograms()
    {
        // Reached only through refreshProgramsTask, which updateProgramVisibility schedules after
        // checking that a channel is set.
        ProgramsProvider.loadPrograms(getLifecycle(), channel.getId(), 0, this);
    }

    private void updateProgramVisibility()
    {
        handler.removeCallbacksAndMessages(null);

        if (channel != null)
        {
            // When time settings fail, the EPG area shows the not-allowed message and no request
            // is made.
            if (!IspManager.isTimeSettingsOk())
            {
                showNotAllowedView();
                showProgram();
            } else
            {
                hideNotAllowedView();
                hideProgram();

                // The 500 ms delay, together with the cancel above, lets rapid channel changes
                // collapse into one request.
                handler.postDelayed(refreshProgramsTask, 500);
            }
        } else
        {
            showEmptyView();
            showProgram();
        }
    }

    private void updateLockedState()
    {
        if (channel != null && !channel.isAvailable())
        {
            showLockedView();
        } else
        {
            hideLockedView();
        }
    }

    @Override
    public void onError(int eForChannel, int key)
    {
        // Same filters as onPrograms: errors for another channel or a non-zero key are ignored.
        if (channel == null || eForChannel != channel.getId())
        {
            return;
        }

        if (key != 0)
        {
            return;
        }

        Logger.log("onProgramFailed %s", eForChannel);

        // The empty view appears only if no tabs were built; existing tabs stay visible after a
        // failed refresh.
        if (programPagerView.getAdapter() == null || programPagerView.getAdapter().getCount() < 1)
        {
            showEmptyView();
            showProgram();
        }

        updateLockedState();
    }

    private void resetProgramView()
    {
        Logger.log("resetProgramView");

        // Resetting the id lets the next onDateRange rebuild the tabs, unless the channel's own id
        // is 0.
        loadedChannelId = 0;
        programsAdapter = new FullProgramsPagerAdapter(getChildFragmentManager(), new LinkedHashMap<>());

        programPagerView.setAdapter(programsAdapter);
    }

    private void reloadPrograms()
    {
        getActivity();

        if (channel != null)
        {
            ProgramsProvider.loadPrograms(getLifecycle(), channel.getId(), 0, this);
        }
    }

    private void hideEmptyView()
    {
        Logger.log("hideEmptyView");

        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView()
    {
        Logger.log("showEmptyView");

        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideLockedView()
    {
        Logger.log("hideLockedView");

        lockedView.setVisibility(View.GONE);
    }

    private void showLockedView()
    {
        Logger.log("showLockedView");

        lockedView.setVisibility(View.VISIBLE);
    }

    private void hideNotAllowedView()
    {
        Logger.log("hideNotAllowedView");

        if (epgNotAllowedView != null)
        {
            epgNotAllowedView.setVisibility(View.GONE);
        }
    }

    private void showNotAllowedView()
    {
        Logger.log("showNotAllowedView");

        if (epgNotAllowedView != null)
        {
            epgNotAllowedView.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgram()
    {
        Logger.log("hideProgram");

        // INVISIBLE keeps the EPG area's space in the layout while it is hidden.
        epgRootView.setVisibility(View.INVISIBLE);
    }

    private void showProgram()
    {
        Logger.log("showProgram");

        epgRootView.setVisibility(View.VISIBLE);
    }

    private void scrollToSelectedChannel()
    {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int index = channelsAdapter.indexOfChannel(channel);
        // Scrolls only when the channel lies outside the visible range, and posts the scroll to
        // run after pending layout.
        if (index > -1 && (index < first || index > last))
        {
            channelsView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    scrollChannelToPosition(index);
                }
            });
        }
    }

    private void scrollChannelToCenter(int position)
    {
        int width = channelsView.getWidth();
        int itemWidth = DisplayUtils.dpToPx(requireContext(), 76);

        // Offset that centres one item: with a 1080 px wide strip and 76 dp converting to 228 px,
        // dx = 540 - 114 = 426.
        int dx = (width / 2) - (itemWidth / 2);

        layoutManager.scrollToPositionWithOffset(position, dx);
    }

    private void scrollChannelToPosition(int position)
    {
        channelsView.smoothScrollToPosition(position);
    }

    private void setProgramDelayed(Program program)
    {
        // Re-enters setProgram, which schedules another retry if the adapter is still missing.
        setProgram(program);
    }
}
