/*
 * Drives the main channel list on top of the section base class: one header, channel rows and a
 * footer. Rows are bound through the inner ViewHolder, which draws program progress from the lite
 * program cache, the selected channel and each channel's availability. Each bound holder is
 * remembered by position, so selection changes rebind rows in place without a notify. The header
 * holder is created once and then driven only through the forwarding update, refresh and appear or
 * disappear methods. The category from updateCategory sets the footer message and is passed to the
 * header, and row moves swap the backing list and notify a change listener.
 */
package ua.lormelor.lormelor.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.MainListHeaderBinding;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.utg.prostotv.mobile.R;

import drag.DraggableAdapter;
import drag.DraggableViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import logging.Logger;

import vod.provider.ChannelManager;
import vod.provider.LiteProgramCache;

import sections.SectionAdapter;

import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.ChannelCategory;
import ua.lormelor.common.models.Program;
import ua.lormelor.common.models.TopBanner;
import ua.lormelor.lormelor.views.SeekBar;

import ui.FooterViewHolder;
import ui.HeaderItem;

import util.ViewUtils;

public class MainListAdapter extends SectionAdapter<RecyclerView.ViewHolder, HeaderItem, Channel, Object> implements DraggableAdapter {

    /**
     * Last holder bound at each adapter position; a holder recycled to a new position may sit
     * under several keys, which only makes refreshHolders rebind it more than once.
     */
    private SparseArray<ViewHolder> holders;
    private ChannelActionListener actionListener;
    private HeaderViewHolder header;
    private ChannelCategoryAdapter.OnCategoryClickListener headerListener;
    /**
     * Same list object handed to the base class in setChannels; onItemMove and removeChannel
     * change it in place.
     */
    private List<Channel> channels;
    private RequestManager imageLoader;
    private Context context;
    /**
     * Row whose channel id matches gets the active background and focus; null highlights no row.
     */
    private Channel selectedChannel;
    private View footerView;
    private ChannelCategory category;
    private FragmentManager fragmentManager;
    /**
     * Theme colour resolved once in the constructor and applied to a row when its drag ends.
     */
    private final int activeBackgroundColor;
    private final ListChangeListener changeListener;

    public MainListAdapter(Context context,
                           FragmentManager fragmentManager,
                           ChannelActionListener actionListener,
                           ChannelCategoryAdapter.OnCategoryClickListener onCategoryClickListener,
                           ListChangeListener listener) {
        channels = new ArrayList<>();
        this.context = context;
        imageLoader = Glide.with(context);
        this.fragmentManager = fragmentManager;
        DateFormat.getTimeFormat(context);
        holders = new SparseArray<>();
        this.actionListener = actionListener;
        this.headerListener = onCategoryClickListener;
        this.changeListener = listener;

        TypedValue backgroundC = new TypedValue();
        // resolveRefs true follows attribute references, so data holds the final value rather than
        // a reference id.
        context.getTheme().resolveAttribute(R.attr.icon_not_in_favorites, backgroundC, true);
        activeBackgroundColor = backgroundC.data;
        int activeTintColor = context.getResources().getColor(R.color.colorPrimary);
        int[] inactiveSets = new int[]{android.R.attr.textColorSecondary};
        TypedArray ta2 = context.obtainStyledAttributes(backgroundC.data, inactiveSets);
        int inactiveTintColor = ta2.getColor(0, Color.WHITE);
        ta2.recycle();
    }

    /**
     * Does nothing until a category is set. The category goes to the header if one exists, then,
     * once the footer is inflated, its message is set: for category id 90002 it shows only while
     * the favourite channel list is empty, and any other category hides it. Before the footer
     * exists only the header is updated, and onCreateFooter calls this again.
     */
    private void updateFooterVisibility() {
        if (category == null)
            return;

        if (header != null) {
            header.setCategory(category);
        }

        if (footerView == null)
            return;

        TextView message = footerView.findViewById(R.id.footer_message);
        if (category.getId() == 90002L) {
            if (ChannelManager.getFavoriteChannels().isEmpty())
                message.setVisibility(View.VISIBLE);
            else
                message.setVisibility(View.GONE);
        }
        else {
            message.setVisibility(View.GONE);
        }
    }

    public void updateHeaderTopChannels() {
        if (header != null) {
            Logger.log("updateHeaderViewHolderTopChannels");
            header.updateTopChannels();
        }
    }

    public void updateHeaderFavorites() {
        if (header != null) {
            header.refreshCategories();
        }
    }

    /**
     * Rebinds text, badges, progress and highlight for every remembered holder, but not the icon
     * image, which only bindChannel loads.
     */
    public void refreshHolders() {
        for (int i=0; i<holders.size(); i++) {
            int key = holders.keyAt(i);
            ViewHolder vh = holders.get(key);
            vh.bindChannelDetails();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (header != null) {
            header.onDisappear();
        }

        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    protected void onBindFooter(RecyclerView.ViewHolder viewHolder, int order) {
        super.onBindFooter(viewHolder, order);
    }

    @Override
    protected void onBindHeader(RecyclerView.ViewHolder holder, int categoryPosition) {

    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder viewHolder, int itemPosition) {
        Object item = getItem(itemPosition);
        // Positions whose item is not a Channel are left unbound and are not remembered.
        if (item instanceof Channel) {

            Channel channel = (Channel) item;

            ViewHolder holder = (ViewHolder) viewHolder;
            holder.bindChannel(channel);
            holders.put(itemPosition, holder);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooter(@NonNull ViewGroup parent, int itemViewType) {
        Logger.log("onCreateFooterViewHolder viewType %s", itemViewType);
        // The footer view is kept so later category changes can update its message.
        footerView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_list_footer, parent, false);
        updateFooterVisibility();
        return new FooterViewHolder(footerView);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeader(@NonNull ViewGroup parent, int itemViewType) {
        // Built only once; later calls return the same holder, so its state survives. The binding
        // is inflated without a parent, and a category already set is applied at once.
        if (header == null) {
            MainListHeaderBinding binding =
                    MainListHeaderBinding.inflate(LayoutInflater.from(parent.getContext()));
            header = new HeaderViewHolder(binding,
                    fragmentManager,
                    context,
                    actionListener,
                    headerListener);
            if (category != null) {
                header.setCategory(category);
            }
        }

        // Runs on every header request, including reuse of the existing holder.
        updateHeaderTopChannels();

        return header;
    }

    @Override
    public boolean onStartDrag(RecyclerView.ViewHolder holder) {
        Logger.log("itemShouldStartDrag: " + String.valueOf(holder.getClass()));
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_list_channel_item, parent, false);
        return new ViewHolder(v, actionListener);
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Logger.log("onItemMove, fromPosition: %d, toPosition: %d", fromPosition, toPosition);
        Collections.swap(channels, fromPosition-1, toPosition-1);
        setChannels(channels);
        notifyItemMoved(fromPosition, toPosition);
        if (changeListener != null) {
            changeListener.onListChanged();
        }
        return true;
    }

    @Override
    public void setChannels(List<Channel> channels) {
        this.channels = channels;
        super.setChannels(channels);
    }

    @Override
    public int getItemViewType(int position) {
        if (position > 0 && position < channels.size()) {
            if (getItem(position) instanceof Channel) {
                return 0;
            }
            return 1;
        }
        return super.getItemViewType(position);
    }

    /**
     * Rows call onChannelClick and onFavoriteClick with the channel they last bound, which is null
     * before any bind.
     */
    public interface ChannelActionListener {
        void onChannelClick(Channel channel);
        void onFavoriteClick(Channel channel);
        void onBannerClick(TopBanner banner);
        void onTopChannelClick(Channel topChannel);
    }

    /**
     * Rebinds every remembered row so the highlight and focus move to the matching channel id.
     */
    public void setSelectedChannel(Channel channel) {
        selectedChannel = channel;
        refreshHolders();
    }

    public void clearSelectedChannel() {
        selectedChannel = null;
        refreshHolders();
    }

    public void onHeaderAttached() {
        if (header != null) {
            header.onAppear();
        }
    }

    /**
     * Returns the live list itself, so changes made through it are seen by this adapter.
     */
    public List<Channel> getChannels() {
        return channels;
    }

    public void removeChannel(Channel channel) {
        // Removes the first equal channel, then passes the same list back through setChannels; a
        // channel not in the list changes nothing.
        if (channels.contains(channel)) {
            channels.remove(channel);
            setChannels(channels);
        }
    }

    public void onHeaderDetached() {
        if (header != null) {
            header.onDisappear();
        }
    }

    public void refreshHeaderEpg() {
        if (header != null) {
            header.onDisappear();
        }
    }

    public void refreshHeaderPrograms() {
        if (header != null) {
            header.updateTopPrograms();
        }
    }

    /**
     * category must not be null, since its name is read for the log before it is stored.
     */
    public void updateCategory(ChannelCategory category) {
        Logger.log("updateCategory %s", category.getName());
        this.category = category;
        updateFooterVisibility();
    }

    public void refreshHeaderCategory() {
        if (header != null) {
            header.refreshCategories();
        }
    }

    /**
     * Inner rather than static, so each row reads the adapter's selected channel, context, image
     * loader and drag colour directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, DraggableViewHolder {
        private View rootView;
        @BindView(R.id.channel_icon)
        ImageView icon;
        @BindView(R.id.channel_name)
        TextView channelName;
        @BindView(R.id.current_program)
        TextView currentProgram;
        @BindView(R.id.seek_bar)
        SeekBar seekBar;
        @BindView(R.id.in_favorites)
        ImageView inFavorites;
        @BindView(R.id.arhive)
        ImageView archive;
        @BindView(R.id.available_icon)
        ImageView availableIcon;
        @BindView(R.id.plan_name)
        TextView planNameText;

        /**
         * Channel last passed to bindChannel; null until then, and clicks pass it on as it is.
         */
        public Channel channel;
        private ChannelActionListener actionListener;

        public ViewHolder(View view, final ChannelActionListener actionListener) {
            super(view);
            // Fields must be bound before the favourite icon gets its listener below.
            ButterKnife.bind(this, view);
            this.actionListener = actionListener;
            view.setOnClickListener(this);
            // The icon's own listener reports onFavoriteClick for taps on it instead of a row
            // click.
            inFavorites.setOnClickListener(v -> onInFavoritesClick(actionListener, v));
            rootView = view;
        }

        private void onInFavoritesClick(ChannelActionListener actionListener, View view) {
            actionListener.onFavoriteClick(channel);
        }

        @Override
        public void onClick(View view) {
            actionListener.onChannelClick(channel);
        }

        /**
         * Does nothing until a channel is bound. Steps run in order, and later steps may override
         * visibility set by earlier ones.
         */
        private void bindChannelDetails() {
            if (channel == null)
                return;

            channelName.setText(channel.getName());

            Logger.log("channel %s, hasArchive %s", channel.getName(), channel.isHasArchive());
            if (channel.hasEpg() && channel.isHasArchive()) {
                archive.setVisibility(View.VISIBLE);
            } else {
                archive.setVisibility(View.GONE);
            }

            // Progress shows only for an available channel that has a current program in the
            // cache.
            Program program = LiteProgramCache.getCurrentProgram(channel);
            if (program != null && channel.isAvailable()) {
                currentProgram.setText(program.getTitle());
                // Milliseconds become seconds: a 3,600,000 ms program started 15 minutes ago gives
                // a max of 3600 and a progress of 900.
                int duration = (int) (program.getDuration()/1000);
                int progress = (int) ((new Date().getTime() - program.getStart().getTime())/1000);
                seekBar.setMax(duration);
                seekBar.setProgress(progress);
                seekBar.setVisibility(View.VISIBLE);
                currentProgram.setVisibility(View.VISIBLE);
            } else {
                // Falls back to the first category name; INVISIBLE rather than GONE keeps the
                // line's space when there are no categories.
                if (channel.getCategories()!= null && channel.getCategories().size() > 0) {
                    currentProgram.setText(channel.getCategories().get(0).getName());
                    currentProgram.setVisibility(View.VISIBLE);
                } else {
                    currentProgram.setVisibility(View.INVISIBLE);
                }
                seekBar.setVisibility(View.GONE);
            }

            // Matching by id lets a different Channel object for the same channel still highlight;
            // colour 0 is fully transparent and clears the highlight.
            if (selectedChannel != null && selectedChannel.getId() == channel.getId()) {
                rootView.setBackgroundColor(
                        ViewUtils.getAttrColor(context, R.attr.active_channel_background));
                rootView.requestFocus();
            }
            else {
                rootView.setBackgroundColor(0);
            }

            if (channel.isFavorite()) {
                inFavorites.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
            } else {
                inFavorites.setColorFilter(Color.WHITE);
            }

            // This block runs last, so its visibility choices override the ones set above for
            // seekBar and currentProgram. With no source or availability value, the earlier
            // choices stand and the badge views are hidden.
            if (channel.getSource() != null && channel.getSource().getAvailable() != null) {
                // A switch on a String compares with equals, so the values are case-sensitive; the
                // null check above matters because a switch on null throws.
                switch (channel.getSource().getAvailable()) {
                    case "full":
                        // Under full access, a key badge marks adult or parental-control channels
                        // and other channels get no badge.
                        if ( channel.isAdult() || channel.getParetnControl() ){
                            availableIcon.setImageResource(R.drawable.ic_key);
                            availableIcon.setVisibility(View.VISIBLE);
                        } else {
                            availableIcon.setVisibility(View.GONE);
                        }
                        planNameText.setVisibility(View.GONE);
                        seekBar.setVisibility(View.VISIBLE);
                        currentProgram.setVisibility(View.VISIBLE);
                        break;
                    case "demo":
                        availableIcon.setImageResource(R.drawable.ic_hourglass);
                        availableIcon.setVisibility(View.VISIBLE);
                        planNameText.setVisibility(View.GONE);
                        currentProgram.setVisibility(View.VISIBLE);
                        seekBar.setVisibility(View.VISIBLE);
                        break;
                    case "none":
                        availableIcon.setImageResource(R.drawable.ic_lock);
                        availableIcon.setVisibility(View.VISIBLE);
                        // When bundle names exist, a locked channel shows them in place of the
                        // program line and progress bar; without names the row keeps both.
                        String bundlesNames = channel.getBundlesName();
                        if (bundlesNames != null && bundlesNames.length() > 0) {
                            planNameText.setVisibility(View.VISIBLE);
                            currentProgram.setVisibility(View.GONE);
                            seekBar.setVisibility(View.GONE);

                            planNameText.setText(bundlesNames);
                        } else {
                            planNameText.setVisibility(View.GONE);
                            currentProgram.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        availableIcon.setVisibility(View.GONE);
                        planNameText.setVisibility(View.GONE);
                        currentProgram.setVisibility(View.VISIBLE);
                        seekBar.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                availableIcon.setVisibility(View.GONE);
                planNameText.setVisibility(View.GONE);
            }
        }

        public void bindChannel(Channel channel) {
            this.channel = channel;
            // One placeholder serves both while loading and on failure; the image loads only here,
            // never during refreshHolders.
            imageLoader.load(channel.getImage())
                    .placeholder(R.drawable.ic_tv_small_placeholder)
                    .error(R.drawable.ic_tv_small_placeholder)
                    .into(icon);
            bindChannelDetails();
        }

        @Override
        public void onDragStateStarted() {
            rootView.setBackgroundColor(0);
            rootView.setAlpha(1.0f);
        }

        @Override
        public void onDragStateEnded() {
            rootView.setBackgroundColor(activeBackgroundColor);
            rootView.setAlpha(0.8f);
        }
    }

    /**
     * Called after each row move, once the list and base class are updated.
     */
    public interface ListChangeListener {
        void onListChanged();
    }
}
