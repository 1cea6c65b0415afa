/*
 * Shows channel tiles, each with a rounded banner image and an availability badge, and reports
 * taps to the shared channel action listener as onTopChannelClick. Each row comes from one layout,
 * and bind stores the channel before bindChannel loads the banner and sets the badge. The list is
 * held by reference, and setChannels only swaps that reference.
 */
package ua.lormelor.lormelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.FeatureGate;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.utg.prostotv.mobile.R;

import app.network.DisplayUtils;

import java.util.ArrayList;

import ua.lormelor.common.models.Channel;

import ua.lormelor.lormelor.GlideApp;

public class TopChannelsListAdapter extends RecyclerView.Adapter<TopChannelsListAdapter.ViewHolder> {

        private ArrayList<Channel> channels;
        private Context context;
    private int placeholderRes;
    /**
     * Package-private; it is told onTopChannelClick for each tapped tile.
     */
    MainListAdapter.ChannelActionListener listener;

        public TopChannelsListAdapter(Context context, ArrayList<Channel> channels, MainListAdapter.ChannelActionListener listener) {
                this.context = context;
                this.channels = channels;
                this.listener = listener;
        // Picked once from the feature gate and used for both loading and failed images.
        placeholderRes = FeatureGate.isEnabled(context) ? R.drawable.ic_tv_placeholder_night : R.drawable.ic_tv_placeholder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

                @BindView(R.id.channel_icon)
                ImageView channelIcon;

                @BindView(R.id.available_icon)
                ImageView availableIcon;

                @BindView(R.id.plan_name)
                TextView planNameText;

                private Channel channel;

                public ViewHolder(View view) {
                        super(view);
                        ButterKnife.bind(this, view);
                        // The whole tile is clickable, and the listener gets the channel last
                        // bound to it.
                        view.setOnClickListener(this::onItemClick);
                }

                private void onItemClick(View view) {
                       listener.onTopChannelClick(channel);
                }

                private void bindChannel() {
                        // With no channel or banner, the bare scheme string is loaded instead of
                        // null.
                        String url = "http://";
                        if (channel != null && channel.getBanner() != null)
                                url = channel.getBanner();

                        // Unlike the plan list, the banner loads whether or not the device is
                        // online; the 7 dp corner radius is converted to pixels for the current
                        // density.
                        GlideApp.with(context)
                                .load(url)
                                .placeholder(placeholderRes)
                                .transforms(new CenterCrop(), new RoundedCorners(DisplayUtils.dpToPx(context, 7)))
                                .error(placeholderRes)
                                .into(channelIcon);

                        // A null source or availability skips the switch, because switching on a
                        // null String throws.
                        if (channel != null && channel.getSource() != null && channel.getSource().getAvailable() != null) {
                                // This mirrors the availability badge of the main list, without
                                // the programme line and progress bar. With no availability value,
                                // the badge views are hidden.
                                switch (channel.getSource().getAvailable()) {
                                        // Full access shows no badge here, even for adult or
                                        // parental-control channels, unlike the main list.
                                        case "full":
                                                availableIcon.setVisibility(View.GONE);
                                                planNameText.setVisibility(View.GONE);
                                                break;
                                        case "demo":
                                                // Demo access shows the hourglass badge without a
                                                // plan name.
                                                availableIcon.setImageResource(R.drawable.ic_hourglass);
                                                availableIcon.setVisibility(View.VISIBLE);
                                                planNameText.setVisibility(View.GONE);
                                                break;
                                        case "none":
                                                // Locked channels show the lock badge and, when
                                                // bundle names exist, those names under it.
                                                availableIcon.setImageResource(R.drawable.ic_lock);
                                                availableIcon.setVisibility(View.VISIBLE);
                                                String bundlesNames = channel.getBundlesName();
                                                if (bundlesNames != null && bundlesNames.length() > 0) {
                                                        planNameText.setText(bundlesNames);
                                                        planNameText.setVisibility(View.VISIBLE);
                                                } else {
                                                        planNameText.setVisibility(View.GONE);
                                                }
                                                break;
                                        // Any other availability value hides both badge views.
                                        default:
                                                availableIcon.setVisibility(View.GONE);
                                                planNameText.setVisibility(View.GONE);
                                                break;
                                }
                        } else {
                                availableIcon.setVisibility(View.GONE);
                                planNameText.setVisibility(View.GONE);
                        }
                }

                public void bind(Channel channel) {
                        this.channel = channel;
                        bindChannel();
                }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
                // position must fall inside the list currently held.
                holder.bind(channels.get(position));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.top_channels_item, parent, false);
                return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
                // The count comes from the list held now, so it must agree with what RecyclerView
                // was last told.
                return channels.size();
        }

        /**
         * Only swaps the reference; no notify call is made here, so rows change on screen only
         * after the caller notifies the adapter.
         */
        public void setChannels(ArrayList<Channel> channels){
                this.channels=channels;
        }
}
